/*
 * Declares a single request: the presenter fetches the profile by passenger id through the model
 * and hands it to the view.
 */
package com.evterel.personal.contract;

import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

/**
 * Whether the passenger's real name is confirmed, read from the profile.
 */
public interface IdentityConfirmYesOrNotContract {

    interface IdentityConfirmView {
        void showPassengerInfo(PassengerInfoResult passengerInfo);

        /**
         * Named getManager, like the identity contract, not getRxManager.
         */
        RxManager getManager();
    }

    interface IdentityConfirmPresenter {
        void getPassengerInfo(long passengerId);
    }

    interface IdentityConfirmModel {
        Observable<PassengerInfoResult> getPassengerInfo(long passengerId);
    }
}
