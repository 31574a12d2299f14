/*
 * Declares the real-name screen's view, presenter and model: photo capture or choice with a crop
 * ratio, an upload token, the profile, and the registration itself. The registration carries the
 * passenger id, name, ID number and the two picture URLs.
 */
package com.evterel.personal.contract;

import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;

/**
 * 实名认证
 */
public interface IdentityConfirmContract {

    interface IdentityConfirmView {
        void identityConfirmSuccess();

        void getTokenSuccess(QiNiuYunTokenResult qiNiuYunTokenResult);

        void showPassengerInfo(PassengerInfoResult passengerInfo);

        void showIdentityInfo();

        /**
         * Named getManager here, not getRxManager as in most other contracts.
         */
        RxManager getManager();
    }

    interface IdentityConfirmPresenter {
        /**
         * Takes the arguments in the same order as the model's registration, so they can be passed
         * on unchanged.
         */
        void registration(long passengerId, String name, String idcard, String identityFrontPicUrl, String identityReversePicUrl);

        void takeAPicture(int aspectRatioX, int aspectRatioY);

        void chooseAPic(int aspectRatioX, int aspectRatioY);

        void getQiNiuToken();

        void getPassengerInfo(long passengerId);

        void isConfirmed();
    }

    interface IdentityConfirmModel {
        /**
         * Typed Observable<Object>, so nothing typed comes back; the view's identityConfirmSuccess
         * takes no argument.
         */
        Observable<Object> registration(long passengerId, String name, String idcard, String identityFrontPicUrl, String identityReversePicUrl);

        Observable<Object> isConfirmed();

        Observable<QiNiuYunTokenResult> getQiNiuToken();

        Observable<PassengerInfoResult> getPassengerInfo(long passengerId);
    }
}
