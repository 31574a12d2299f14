/*
 * Works through UploadPassengerInfoModel: it loads the passenger's details, caching them as JSON
 * under the userInfo key before showing them, and fetches a QiNiuYunTokenResult for the view. The
 * two requests are independent, each subscription is added to the view's Rx manager, and only
 * successes reach the view from this class because both listeners override onNext alone.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.app.XApp;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.model.UploadPassengerInfoModel;
import com.google.gson.Gson;

public class UploadPassengerInfoPresenter implements UploadPassengerInfoContract.Presenter {

    private UploadPassengerInfoContract.View view;
    private Context context;
    private UploadPassengerInfoModel model;

    public UploadPassengerInfoPresenter(Context context, UploadPassengerInfoContract.View view) {
        this.view = view;
        this.context = context;
        model = new UploadPassengerInfoModel(context);
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        view.getRxManager().add(model.getPassengerInfo(passengerId)
                .subscribe(new ProgressSubscriber(context, true, true, new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handlePassengerInfo((PassengerInfoResult) o);
                    }

                    public void handlePassengerInfo(PassengerInfoResult passengerInfoResult) {
                        // Writing the cache before the view callback means the stored userInfo
                        // entry already holds this response when showPassengerInfo runs;
                        // PassengerInfoPresenter writes the same key, so the last response from
                        // either one wins.
                        XApp.getEditor().putString("userInfo", new Gson().toJson(passengerInfoResult)).apply();
                        view.showPassengerInfo(passengerInfoResult);
                    }
                })));
    }

    @Override
    public void getQiNiuToken() {
        view.getRxManager().add(model.getQiNiuToken()
                .subscribe(new ProgressSubscriber(context, false, false, new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handleQiNiuToken((QiNiuYunTokenResult) o);
                    }

                    public void handleQiNiuToken(QiNiuYunTokenResult qiNiuYunTokenResult) {
                        view.getTokenSuccess(qiNiuYunTokenResult);
                    }
                })));
    }

}
