/*
 * Backs identity confirmation with four network calls: submitting a licence registration, asking
 * whether the passenger is already confirmed, getting an upload token, and reading passenger info.
 * Each method builds its own service from ApiClient.getInstance() on AppConfig.HOST, and the class
 * keeps nothing between calls. Each call runs on the IO scheduler and delivers on the main thread.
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
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IdentityConfirmModelImpl implements IdentityConfirmContract.IdentityConfirmModel {

    private Context context;

    public IdentityConfirmModelImpl(Context context) {
        this.context = context;
    }

    /**
     * The five licence fields go to PersenalService.registration in the order received. issuedDate
     * and validDate are plain strings, so their format must already match what the service
     * expects. ResponseTransformer reduces the reply to an untyped Object.
     */
    @Override
    public Observable<Object> registration(long serviceType ,String licenceNo, String licenceType, String issuedDate, String validDate) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .registration(serviceType, licenceNo, licenceType, issuedDate, validDate)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This call takes no arguments and is typed only as Object, so a subscriber has to interpret
     * the emitted value itself.
     */
    @Override
    public Observable<Object> isConfirmed() {
        return ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .isConfirmed()
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other three calls here, this one maps with ResponseMapper rather than composing
     * ResponseTransformer, and it emits a QiNiuYunTokenResult.
     */
    @Override
    public Observable<QiNiuYunTokenResult> getQiNiuToken() {
        return ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .getQiNiuYunToken()
                .map(new ResponseMapper<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This uses CommonService, not PersenalService, and it is the same chain as getPassengerInfo
     * in the other passenger models.
     */
    @Override
    public Observable<PassengerInfoResult> getPassengerInfo(long passengerId) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getPassengerInfo(passengerId)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
