/*
 * Fetches one page of the passenger's orders for the order list. It implements the same contract
 * as CancelOrderListModel but calls getOrders on AppConfig.HOST.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseMapper;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderResult;

import rx.Observable;

public class OrderListModel implements MyOrderListContract.Model {
    private Context context;

    @Override
    public Observable<MyOrderResult> getOrderList(Integer page, Integer size) {
        // page and size pass through as Integer objects unchanged, and ResponseMapper turns the
        // reply into MyOrderResult.
        return ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .getOrders(page, size)
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public OrderListModel(Context context) {
        this.context = context;
    }
}
