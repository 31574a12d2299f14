/*
 * Declares the paged invoice list: a service type with page and size go in, and a result or a
 * failure comes out.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.InvoiceListResult;

import rx.Observable;

public interface InvoiceListContract {

    interface View {
        RxManager getRxManager();

        void showInvoiceList(InvoiceListResult result);

        /**
         * Takes no argument, so the view learns only that the request failed.
         */
        void requestFailed();
    }

    interface Presenter {
        void getInvoiceList(String serviceType, Integer page, Integer size);
    }

    interface Model {
        Observable<InvoiceListResult> getInvoiceList(String serviceType, Integer page, Integer size);
    }
}
