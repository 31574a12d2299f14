/*
 * Gives the recharge screen two independent requests on AppConfig.baseUrl: the recharge
 * configuration and the current balance. Both are mapped with ResponseMapper and observed on the
 * main thread, and neither depends on the other, so they can be issued in any order.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseMapper;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;

import rx.Observable;

public class RechargeModel implements RechargeContract.Model {
    private Context context;

    public RechargeModel(Context context) {
        this.context = context;
    }

    /**
     * This takes no arguments, so every caller receives the same configuration request, mapped to
     * RechargeConfig.
     */
    @Override
    public Observable<RechargeConfig> rechargeConfigure() {
        return ApiClient.getInstance().createApi(AppConfig.baseUrl, PersenalService.class)
                .rechargeConfigure()
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * This is the same finance request as MyWalletModel.getPassengerMoney, which lets the recharge
     * screen refresh the balance without depending on the wallet model.
     */
    @Override
    public Observable<MyMoneyBeanResult> getPassengerMoney(long passengerId) {
        return ApiClient.getInstance().createApi(AppConfig.baseUrl, PersenalService.class)
                .finance(passengerId)
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
