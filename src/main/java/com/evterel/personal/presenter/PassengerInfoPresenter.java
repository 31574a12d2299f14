/*
 * Serves the profile screen with two independent requests to PassengerInfoModel: the passenger's
 * details and the count of unread messages. Each response goes to its own view callback, and the
 * details are also serialized to JSON and stored under the userInfo key through XApp's editor.
 * Failures give no view callback from this class, since both listeners override only onNext.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.app.XApp;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.GetPassengerInfoContract;
import com.evterel.personal.model.PassengerInfoModel;
import com.google.gson.Gson;

public class PassengerInfoPresenter implements GetPassengerInfoContract.Presenter {

    private GetPassengerInfoContract.View view;
    private Context context;
    private PassengerInfoModel model;

    public PassengerInfoPresenter(Context context,GetPassengerInfoContract.View view) {
        this.view = view;
        this.context = context;
        model = new PassengerInfoModel(context);
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        view.getRxManager().add(model.getPassengerInfo(passengerId)
                .subscribe(new ProgressSubscriber(context, false,true, new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handlePassengerInfo((PassengerInfoResult) o);
                    }
                    public void handlePassengerInfo(PassengerInfoResult passengerInfoResult) {
                        // The whole response is serialized with Gson and stored before the view is
                        // told, so anything the view triggers can already read the updated
                        // userInfo entry.
                        XApp.getEditor().putString("userInfo", new Gson().toJson(passengerInfoResult)).apply();
                        view.showPassengerInfo(passengerInfoResult);
                    }
                })));
    }

    @Override
    public void unreadMsgNum() {
        view.getRxManager().add(model.unreadMsgNum()
                .subscribe(new ProgressSubscriber(context, false, true, new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handleNoticeNumber((NoticeNumberResult) o);
                    }
                    public void handleNoticeNumber(NoticeNumberResult noticeNumberResult) {
                        // Only the data field of the count result is passed, not the wrapper.
                        view.showMsgNum(noticeNumberResult.data);
                    }
                })));
    }

}
