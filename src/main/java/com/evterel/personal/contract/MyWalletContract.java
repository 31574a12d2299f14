/*
 * Declares the wallet: the balance fetched by passenger id.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.entity.MyMoneyBeanResult;

import rx.Observable;

public interface MyWalletContract {

    interface View {
        RxManager getRxManager();

        void showPassengerMoney(MyMoneyBean bean);
    }

    interface Presenter {
        void getPassengerMoney(long passengerId);
    }

    interface Model {
        /**
         * The model returns the wrapper, while the view gets only a MyMoneyBean.
         */
        Observable<MyMoneyBeanResult> getPassengerMoney(long passengerId);
    }
}
