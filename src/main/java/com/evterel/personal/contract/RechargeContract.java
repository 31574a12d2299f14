/*
 * Declares the recharge screen: the balance by passenger id and the offered amounts.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;

import rx.Observable;

public interface RechargeContract {

    interface View {
        RxManager getRxManager();

        void showPassengerMoney(MyMoneyBean bean);

        void showPaySet(RechargeConfig config);
    }

    interface Presenter {
        void getPassengerMoney(long passengerId);

        void rechargeConfigure();
    }

    interface Model {
        /**
         * Takes no argument, so the amounts offered do not depend on the passenger.
         */
        Observable<RechargeConfig> rechargeConfigure();

        Observable<MyMoneyBeanResult> getPassengerMoney(long passengerId);
    }
}
