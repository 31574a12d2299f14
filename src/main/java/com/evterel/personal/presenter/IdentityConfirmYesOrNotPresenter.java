/*
 * Asks IdentityConfirmYesOrNotModel for the passenger's profile and forwards it unchanged to the
 * view. Only successful responses reach the view from this class, since the
 * NoErrSubscriberListener here overrides onNext alone; the subscription goes to the view's
 * manager.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;
import com.evterel.personal.model.IdentityConfirmYesOrNotModel;

public class IdentityConfirmYesOrNotPresenter implements IdentityConfirmYesOrNotContract.IdentityConfirmPresenter {


    private IdentityConfirmYesOrNotContract.IdentityConfirmView view;
    private Context context;
    private IdentityConfirmYesOrNotContract.IdentityConfirmModel model;

    public IdentityConfirmYesOrNotPresenter(IdentityConfirmYesOrNotContract.IdentityConfirmView identityConfirmView, Context comContext) {
        this.view = identityConfirmView;
        this.context = comContext;
        // The model is built once per presenter from the same context the subscriber later uses.
        model = new IdentityConfirmYesOrNotModel(comContext);
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        view.getManager().add(model.getPassengerInfo(passengerId)
                .subscribe(new ProgressSubscriber(context, false,false ,new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the model emits a PassengerInfoResult; any other type
                        // throws ClassCastException before the view is called.
                        handlePassengerInfo((PassengerInfoResult) o);
                    }
                    public void handlePassengerInfo(PassengerInfoResult passengerInfoResult) {
                        view.showPassengerInfo(passengerInfoResult);
                    }
                })));
    }
}
