/*
 * Fetches the passenger's balance from MyWalletModel and shows only the data field of the
 * response, using a lambda as the subscriber listener.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.MyWalletContract;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.model.MyWalletModel;

public class MyWalletPresenter implements MyWalletContract.Presenter {

    private MyWalletContract.View view;
    private Context context;
    private MyWalletModel model;

    public MyWalletPresenter(Context comContext, MyWalletContract.View view) {
        this.view = view;
        this.context = comContext;
        model = new MyWalletModel(comContext);
    }

    @Override
    public void getPassengerMoney(long passengerId) {
        // The raw result is cast in the lambda before showMoney sees it.
        view.getRxManager().add(model.getPassengerMoney(passengerId)
                .subscribe(new ProgressSubscriber(context, false, true, result -> showMoney((MyMoneyBeanResult) result))));
    }

    /**
     * Expects a non-null MyMoneyBeanResult, since its data field is read directly; the wrapper
     * itself never reaches the view.
     */
    private void showMoney(MyMoneyBeanResult myMoneyBeanResult) {
        view.showPassengerMoney(myMoneyBeanResult.data);
    }

}
