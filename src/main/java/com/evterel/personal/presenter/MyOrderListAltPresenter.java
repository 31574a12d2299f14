/*
 * Loads a page of the passenger's orders from OrderListModel and forwards either the MyOrderResult
 * or the numeric error code to the view. It implements the same contract as MyOrderListPresenter
 * and differs only in the model it builds.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.model.OrderListModel;

public class MyOrderListAltPresenter implements MyOrderListContract.Presenter {

    private MyOrderListContract.View view;
    private Context context;
    private OrderListModel model;

    public MyOrderListAltPresenter(Context context, MyOrderListContract.View historyView) {
        this.view = historyView;
        this.context = context;
        // Choosing OrderListModel here is the only thing that sets this presenter apart from
        // MyOrderListPresenter.
        model = new OrderListModel(context);
    }

    @Override
    public void getOrderList(Integer page, Integer size) {
        view.getRxManager().add(model.getOrderList(page, size)
                .subscribe(new ProgressSubscriber(context, false, true, new HaveErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handleOrderList((MyOrderResult) o);
                    }

                    public void handleOrderList(MyOrderResult historyResult) {
                        view.showOrderList(historyResult);
                    }

                    @Override
                    public void onError(int code) {
                        // The raw error code goes to the view, which decides how to present it.
                        view.showErr(code);
                    }

                })));
    }


}
