/*
 * Requests one page of invoices from InvoiceListModel and routes the outcome to one of two view
 * callbacks: showInvoiceList on success, requestFailed on error.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListResult;
import com.evterel.personal.model.InvoiceListModel;

public class InvoiceListPresenter implements InvoiceListContract.Presenter {

    private InvoiceListContract.View view;
    private Context context;
    private InvoiceListContract.Model model;

    public InvoiceListPresenter(Context context, InvoiceListContract.View view) {
        this.view = view;
        this.context = context;
        model = new InvoiceListModel(context);
    }

    @Override
    public void getInvoiceList(String token, Integer page, Integer size) {
        // page and size are boxed Integers passed straight through, so a null reaches the model
        // untouched.
        view.getRxManager().add(model.getInvoiceList(token, page, size)
                .subscribe(new ProgressSubscriber(context, false, false, new HaveErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the model emits an InvoiceListResult; another type
                        // throws ClassCastException.
                        handleInvoiceList((InvoiceListResult) o);
                    }

                    public void handleInvoiceList(InvoiceListResult invoiceListResult) {
                        view.showInvoiceList(invoiceListResult);
                    }

                    @Override
                    public void onError(int code) {
                        // The error code is not passed on, so the view cannot tell failure kinds
                        // apart.
                        view.requestFailed();
                    }
                })));
    }
}
