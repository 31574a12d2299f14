/*
 * Supplies the splash presenter with two request observables, one for the company at a location
 * and one for the mode type. Each request runs on the IO scheduler and delivers its result on the
 * Android main thread.
 */
package com.evterel.common.mvp.splash;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.component.AppConfig;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Both requests build the service from AppConfig.HOST and pass the response through
 * ResponseTransformer before returning the observable.
 */
public class SplashModelImpl implements SplashContract.Model {

    private Context context;

    public SplashModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Observable<CompanyInfo> loadCompanyInfo(double lat, double lon, String adCode, String cityCode) {
        // The service method takes the codes before the coordinates, which is the reverse of this
        // method's parameter order.
        Observable<CompanyInfo> observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, CommonService.class)
                .getCompanyInfo(adCode, cityCode, lat, lon)
                .compose(new ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return observable;
    }

    @Override
    public Observable<Integer> loadModeType() {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getModeType()
                .compose(new ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
