/*
 * Loads a passenger's balance for the wallet screen by calling PersenalService.finance on
 * AppConfig.baseUrl and mapping the reply to MyMoneyBeanResult.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseMapper;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.MyWalletContract;
import com.evterel.personal.entity.MyMoneyBeanResult;

import rx.Observable;

public class MyWalletModel implements MyWalletContract.Model {
    private Context context;

    public MyWalletModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<MyMoneyBeanResult> getPassengerMoney(long passengerId) {
        // RechargeModel.getPassengerMoney builds exactly the same request, so a change to the
        // finance call belongs in both places.
        return ApiClient.getInstance().createApi(AppConfig.baseUrl, PersenalService.class)
                .finance(passengerId)
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
