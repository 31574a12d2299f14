/*
 * Fetches one page of cancelled orders for a list screen. It implements the same
 * MyOrderListContract.Model as OrderListModel and differs only in calling getCancelOrders instead
 * of getOrders, so a presenter can use either model.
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

public class CancelOrderListModel implements MyOrderListContract.Model {
    private Context context;

    @Override
    public Observable<MyOrderResult> getOrderList(Integer page, Integer size) {
        // page and size are passed unchanged to the service on AppConfig.HOST. ResponseMapper maps
        // each reply to the MyOrderResult the contract declares, and the result arrives on the
        // main thread.
        return ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .getCancelOrders(page, size)
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public CancelOrderListModel(Context context) {
        this.context = context;
    }
}
