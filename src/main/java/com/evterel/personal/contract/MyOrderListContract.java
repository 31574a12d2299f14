package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyOrderResult;

import rx.Observable;

/**
 * A paged list of the passenger's orders (all of them, or the cancelled ones).
 */
public interface MyOrderListContract {

    interface View {
        RxManager getRxManager();

        void showOrderList(MyOrderResult result);

        void showErr(int code);
    }

    interface Presenter {
        void getOrderList(Integer page, Integer size);
    }

    interface Model {
        Observable<MyOrderResult> getOrderList(Integer page, Integer size);
    }
}
