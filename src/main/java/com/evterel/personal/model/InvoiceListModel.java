/*
 * Fetches one page of invoice-related orders, filtered by a type string, from
 * PersenalService.invoiceOrders on AppConfig.baseUrl. The reply is mapped to an InvoiceListResult
 * for the list contract.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseMapper;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListResult;

import rx.Observable;

public class InvoiceListModel implements InvoiceListContract.Model {
    private Context context;

    public InvoiceListModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<InvoiceListResult> getInvoiceList(String type, Integer page, Integer size) {
        // type, page and size are forwarded unchanged. The request runs on the IO scheduler, and
        // the mapped result is observed on the Android main thread.
        return ApiClient.getInstance().createApi(AppConfig.baseUrl, PersenalService.class)
                .invoiceOrders(type, page, size)
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
