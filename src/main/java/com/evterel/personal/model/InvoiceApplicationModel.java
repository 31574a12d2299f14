package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.InvoiceApplicationContract;

import rx.Observable;

public class InvoiceApplicationModel implements InvoiceApplicationContract.Model {
    private Context context;

    public InvoiceApplicationModel(Context context) {
        this.context = context;
    }

    /**
     * The thirteen values reach invoiceSave strictly by position, and most are Strings, so
     * swapping two still compiles but sends the wrong field.
     */
    @Override
    public Observable<Object> invoiceApplication(String contacter, String contactPhone, int billKind,
                                                 String invoiceName, String taxpayerNum, String invoiceTitle,
                                                 long orderId, String contactAddress, String accountBank,
                                                 String account, String registerAddress, String registerPhone, String remark) {
        // Every field is sent as passed, with no null or empty check on this side.
        return ApiClient.getInstance().getService(AppConfig.baseUrl, PersenalService.class)
                .invoiceSave(contacter, contactPhone, billKind, invoiceName, taxpayerNum,
                        invoiceTitle, orderId, contactAddress, accountBank, account, registerAddress, registerPhone, remark)
                .d(new ResponseTransformer())
                .b(rx.e.a.c())
                .a(rx.a.b.a.a());
    }
}
