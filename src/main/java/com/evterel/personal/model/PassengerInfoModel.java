/*
 * Supplies the personal page with two reads from CommonService on AppConfig.HOST: the passenger's
 * profile and the count of unread messages. Both requests run on the IO scheduler and are
 * delivered on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.personal.contract.GetPassengerInfoContract;

import rx.Observable;

public class PassengerInfoModel implements GetPassengerInfoContract.Model {

    private Context context;

    public PassengerInfoModel(Context context) {
        this.context = context;
    }

    /**
     * The orderId argument is passed as the id for getPassengerInfo, and ResponseTransformer is
     * composed onto the reply before it reaches the subscriber.
     */
    @Override
    public Observable<PassengerInfoResult> getPassengerInfo(long orderId) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getPassengerInfo(orderId)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * No transformer or mapper is applied here, so the subscriber gets the NoticeNumberResult
     * exactly as the service returns it.
     */
    @Override
    public Observable<NoticeNumberResult> unreadMsgNum() {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .unreadMsgNum()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

}
