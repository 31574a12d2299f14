/*
 * Loads a page of orders through CancelOrderListModel and forwards either the MyOrderResult or the
 * error code to the view; apart from the model class it matches MyOrderListAltPresenter line for
 * line.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.model.CancelOrderListModel;

public class MyOrderListPresenter implements MyOrderListContract.Presenter {

    private MyOrderListContract.View view;
    private Context context;
    private CancelOrderListModel model;

    public MyOrderListPresenter(Context context, MyOrderListContract.View historyView) {
        this.view = historyView;
        this.context = context;
        // Swapping this model class is the only change needed to retarget the presenter, since the
        // view contract is shared with MyOrderListAltPresenter.
        model = new CancelOrderListModel(context);
    }

    @Override
    public void getOrderList(Integer page, Integer size) {
        view.getRxManager().add(model.getOrderList(page, size)
                .subscribe(new ProgressSubscriber(context, false, true, new HaveErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the model emits a MyOrderResult; another type throws
                        // ClassCastException.
                        handleOrderList((MyOrderResult) o);
                    }

                    public void handleOrderList(MyOrderResult historyResult) {
                        view.showOrderList(historyResult);
                    }

                    @Override
                    public void onError(int code) {
                        view.showErr(code);
                    }

                })));
    }


}
