/*
 * Reads passenger info for a screen that shows whether identity is confirmed. It makes one
 * CommonService.getPassengerInfo call on AppConfig.HOST, composes ResponseTransformer onto it, and
 * emits on the main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IdentityConfirmYesOrNotModel implements IdentityConfirmYesOrNotContract.IdentityConfirmModel {

    private Context context;

    public IdentityConfirmYesOrNotModel(Context context) {
        this.context = context;
    }


    /**
     * passengerId is forwarded unchanged. This chain is the same as
     * IdentityConfirmModelImpl.getPassengerInfo, so a change to one likely needs the same change
     * in the other.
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
