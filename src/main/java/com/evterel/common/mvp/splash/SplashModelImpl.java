package com.evterel.common.mvp.splash;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.ResponseTransformer;

import rx.Observable;

/**
 * Both requests build the service from Config.HOST and pass the response through
 * ResponseTransformer before returning the observable.
 */
public class SplashModelImpl implements SplashContract.Model {

    private Context context;

    public SplashModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Observable<CompanyInfo> loadCompanyInfo(double lat, double lon, String adCode, String cityCode) {
        Observable<CompanyInfo> observable = ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getCompanyInfo(adCode, cityCode, lat, lon)
                .d(new ResponseTransformer())
                .a(rx.a.b.a.a())
                .b(rx.e.a.c());
        return observable;
    }

    @Override
    public Observable<Integer> loadModeType() {
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getModeType()
                .d(new ResponseTransformer())
                .a(rx.a.b.a.a())
                .b(rx.e.a.c());
    }
}
