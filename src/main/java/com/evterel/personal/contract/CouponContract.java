/*
 * Declares the coupon list's view, presenter and model: the presenter asks for one page by
 * passenger, use type, page and size, and the view gets that page.
 */
package com.evterel.personal.contract;

import com.evterel.common.entity.CouonListBean;
import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;

import java.util.List;

import rx.Observable;

public interface CouponContract {

    interface View {
        RxManager getRxManager();

        /**
         * A page of coupons; null when the request failed.
         */
        void showCouponList(EmResult2<List<CouonListBean>> result);
    }

    interface Presenter {
        void couponList(long passengerId, String useType, int page, int size);
    }

    interface Model {
        /**
         * Takes useType after page and size, unlike the presenter's order, so forwarding must
         * reorder the arguments.
         */
        Observable<EmResult2<List<CouonListBean>>> couponList(long passengerId, int page, int size, String useType);
    }
}
