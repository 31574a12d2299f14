/*
 * Declares the profile screen: the profile by passenger id and the upload token for the avatar.
 */
package com.evterel.personal.contract;

import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;

/**
 * The profile screen: the passenger's profile and the token for uploading the avatar.
 */
public interface UploadPassengerInfoContract {

    interface View {
        RxManager getRxManager();

        void showPassengerInfo(PassengerInfoResult passengerInfoResult);

        void getTokenSuccess(QiNiuYunTokenResult result);

        /**
         * No presenter or model method here uploads the photo; this callback only reports that it
         * succeeded.
         */
        void uploadHeadPhotoSuc();
    }

    interface Presenter {
        void getPassengerInfo(long passengerId);

        void getQiNiuToken();
    }

    interface Model {
        Observable<PassengerInfoResult> getPassengerInfo(long passengerId);

        Observable<QiNiuYunTokenResult> getQiNiuToken();
    }
}
