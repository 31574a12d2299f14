/*
 * Submits an invoice request through InvoiceApplicationModel with the title, tax, order, contact
 * and bank fields gathered by the view, and tells the view only that it succeeded. The response
 * body is ignored, and because the listener is a NoErrSubscriberListener that overrides onNext
 * alone, a failure produces no view callback from this class.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.InvoiceApplicationContract;
import com.evterel.personal.model.InvoiceApplicationModel;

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
    public void invoiceApplication(String invoiceTitle, String email, int billKind, String taxpayerNum,
                                   String orderIds, String remark,
                                   long passengerId, String contacter, String idCard,
                                   String contactPhone, String registerAddress, String account,
                                   String accountBank) {
        // Every argument is forwarded in the order it was received, so a change to the model
        // signature must be mirrored here position by position; several are adjacent Strings that
        // would still compile if swapped.
        view.getRxManager().add(model.invoiceApplication(invoiceTitle, email, billKind, taxpayerNum,
                orderIds, remark, passengerId, contacter, idCard, contactPhone,
                registerAddress, account, accountBank)
                .subscribe(new ProgressSubscriber(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        view.invoiceApplicationSuc();
                    }
                })));

    }

}
