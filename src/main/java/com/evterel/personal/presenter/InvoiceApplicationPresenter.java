package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.InvoiceApplicationContract;
import com.evterel.personal.model.InvoiceApplicationModel;

/**
 * Submits an invoice application built from the fields the caller collected.
 */
public class InvoiceApplicationPresenter implements InvoiceApplicationContract.Presenter {

    private InvoiceApplicationContract.View view;
    private Context context;
    private InvoiceApplicationModel model;

    public InvoiceApplicationPresenter(Context context, InvoiceApplicationContract.View invoiceApplicationView) {
        this.view = invoiceApplicationView;
        this.context = context;
        this.model = new InvoiceApplicationModel(context);
    }

    @Override
    public void invoiceApplication(String token, String clientName, int userId, String sign,
                                   String money, String orderCodes,
                                   long applyUserId, String taxNumber, String frontPhone,
                                   String invoiceAddress, String openBank, String accountNumber,
                                   String email) {
        // Arguments go to the model in exactly the declared order. Many neighbouring parameters
        // are Strings, so swapping two still compiles but sends values under the wrong fields.
        view.getRxManager().add(model.invoiceApplication(token, clientName, userId, sign,
                money, orderCodes, applyUserId, taxNumber, frontPhone, invoiceAddress,
                openBank, accountNumber, email)
                .subscribe(new ProgressSubscriber(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Success carries no payload. No onError is overridden, so a rejected
                        // application gives the view no callback.
                        view.invoiceApplicationSuc();
                    }
                })));

    }

}
