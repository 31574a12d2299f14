/*
 * Fetches a page of the passenger's coupons from CouponModel and passes the result to the view, or
 * null when the request fails; the subscription is handed to the view's Rx manager.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.common.entity.CouonListBean;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.contract.CouponContract;
import com.evterel.personal.model.CouponModel;

import java.util.List;

public class CouponPresenter implements CouponContract.Presenter {

    private CouponContract.View view;
    private Context context;
    private CouponModel model;

    public CouponPresenter(Context comContext, CouponContract.View view) {
        this.view = view;
        this.context = comContext;
        model = new CouponModel(comContext);
    }

    @Override
    public void couponList(long passengerId, String token, int page, int size) {
        // The model takes token last, after page and size, so the arguments are reordered here.
        view.getRxManager().add(model.couponList(passengerId, page, size,token)
                .subscribe(new ProgressSubscriber(context, false, false, new HaveErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the model emits this type; anything else throws
                        // ClassCastException.
                        handleCouponList((EmResult2<List<CouonListBean>>) o);
                    }
                    public void handleCouponList(EmResult2<List<CouonListBean>> emResult2) {
                        view.showCouponList(emResult2);
                    }
                    @Override
                    public void onError(int code) {
                        // Errors reuse showCouponList with null, so the view must treat null as
                        // the failure case.
                        view.showCouponList(null);
                    }
                })));
    }
}
