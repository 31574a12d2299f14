/*
 * Submits an invoice request: the form fields from the invoice screen are posted through
 * PersenalService.invoiceSave on AppConfig.baseUrl. The reply is reduced by ResponseTransformer
 * and delivered on the main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.InvoiceApplicationContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvoiceApplicationModel implements InvoiceApplicationContract.Model {
    private Context context;

    public InvoiceApplicationModel(Context context) {
        this.context = context;
    }

    /**
     * Most of the thirteen parameters are adjacent Strings, so swapping two of them still compiles
     * but sends the wrong values. orderIds is a single String, so a caller invoicing several
     * orders must put them into that one value.
     */
    @Override
    public Observable<Object> invoiceApplication(String invoiceTitle, String email, int billKind,
                                                 String taxpayerNum, String orderIds, String remark,
                                                 long passengerId, String contacter, String idCard,
                                                 String contactPhone, String registerAddress, String account, String accountBank) {
        // The arguments reach invoiceSave in exactly the order of this method's parameters, and
        // billKind is the only int among them.
        return ApiClient.getInstance().createApi(AppConfig.baseUrl, PersenalService.class)
                .invoiceSave(invoiceTitle, email, billKind, taxpayerNum, orderIds,
                        remark, passengerId, contacter, idCard, contactPhone, registerAddress, account, accountBank)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
