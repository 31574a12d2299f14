/*
 * Supports editing passenger info with two requests on AppConfig.HOST: reading the current profile
 * and getting an upload token. They use different services and different reply handling.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;

public class UploadPassengerInfoModel implements UploadPassengerInfoContract.Model {

    private Context context;

    public UploadPassengerInfoModel(Context context) {
        this.context = context;
    }

    /**
     * The profile comes from CommonService.getPassengerInfo with ResponseTransformer composed on,
     * matching the chain in the identity models.
     */
    @Override
    public Observable<PassengerInfoResult> getPassengerInfo(long passengerId) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getPassengerInfo(passengerId)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The token comes from PersenalService.getQiNiuYunToken and is mapped with ResponseMapper
     * rather than ResponseTransformer, so it arrives as a QiNiuYunTokenResult.
     */
    @Override
    public Observable<QiNiuYunTokenResult> getQiNiuToken() {
        return ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .getQiNiuYunToken()
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

}
