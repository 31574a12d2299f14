/*
 * Declares the invoice request: the view only hears that the application succeeded, and the
 * presenter and model take the same thirteen fields.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface InvoiceApplicationContract {

    interface View {
        RxManager getRxManager();

        void invoiceApplicationSuc();
    }

    interface Presenter {
        /**
         * The model takes these same arguments in the same order, so the presenter can forward
         * them unchanged; orderIds is one string that covers every order invoiced, and billKind is
         * an int.
         */
        void invoiceApplication(String invoiceTitle, String email, int billKind, String taxpayerNum,
                                String orderIds, String remark, long passengerId, String contacter,
                                String idCard, String contactPhone, String registerAddress,
                                String account, String accountBank);
    }

    interface Model {
        Observable<Object> invoiceApplication(String invoiceTitle, String email, int billKind, String taxpayerNum,
                                              String orderIds, String remark, long passengerId, String contacter,
                                              String idCard, String contactPhone, String registerAddress,
                                              String account, String accountBank);
    }
}
