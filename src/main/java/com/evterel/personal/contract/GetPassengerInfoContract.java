/*
 * Declares the personal centre's view, presenter and model. Each of the two presenter requests has
 * its own model observable and its own view callback.
 */
package com.evterel.personal.contract;

import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

/**
 * The personal centre: the passenger's profile and the count of unread notices.
 */
public interface GetPassengerInfoContract {

    interface View {
        void showPassengerInfo(PassengerInfoResult passengerInfo);

        /**
         * Gets a plain count, while the model answers with a NoticeNumberResult.
         */
        void showMsgNum(int num);

        /**
         * Returns the view's RxManager, as BalanceRechargeActivity does with its own.
         */
        RxManager getRxManager();
    }

    interface Presenter {
        void getPassengerInfo(long passengerId);

        void unreadMsgNum();
    }

    interface Model {
        Observable<PassengerInfoResult> getPassengerInfo(long passengerId);

        Observable<NoticeNumberResult> unreadMsgNum();
    }
}
