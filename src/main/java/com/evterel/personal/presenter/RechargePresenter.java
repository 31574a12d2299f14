/*
 * Feeds the recharge screen from RechargeModel with two independent requests, the current balance
 * and the recharge configuration, each shown through its own view callback. Both use the same
 * subscriber flags and a NoErrSubscriberListener, so a failed request leaves the view without a
 * callback from this class. No order between the two calls is required.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;
import com.evterel.personal.model.RechargeModel;

public class RechargePresenter implements RechargeContract.Presenter {

    private RechargeContract.View view;
    private Context context;
    private RechargeModel model;

    public RechargePresenter(Context comContext, RechargeContract.View view) {
        this.view = view;
        this.context = comContext;
        model = new RechargeModel(comContext);
    }

    @Override
    public void getPassengerMoney(long passengerId) {
        view.getRxManager().add(model.getPassengerMoney(passengerId)
                .subscribe(new ProgressSubscriber(context, true, true, new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handleMoney((MyMoneyBeanResult) o);
                    }

                    public void handleMoney(MyMoneyBeanResult myMoneyBeanResult) {
                        // Only the data field reaches the view, so the result must be non-null
                        // here.
                        view.showPassengerMoney(myMoneyBeanResult.data);
                    }
                })));
    }

    @Override
    public void rechargeConfigure() {
        view.getRxManager().add(model.rechargeConfigure()
                .subscribe(new ProgressSubscriber(context, true, true, new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the model emits a RechargeConfig; another type throws
                        // ClassCastException.
                        handleRechargeConfig((RechargeConfig) o);
                    }

                    public void handleRechargeConfig(RechargeConfig config) {
                        // The configuration is passed whole, unlike the balance.
                        view.showPaySet(config);
                    }
                })));
    }

}
