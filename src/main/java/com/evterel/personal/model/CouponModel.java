/*
 * Loads a passenger's coupons one page at a time for the coupon contract. The list comes from
 * CommonService.couponList on AppConfig.baseUrl rather than AppConfig.HOST. It is mapped, fetched
 * on the IO scheduler and observed on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.CouonListBean;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.contract.CouponContract;

import java.util.List;

import rx.Observable;

public class CouponModel implements CouponContract.Model {
    private Context context;

    public CouponModel(Context context) {
        this.context = context;
    }

    /**
     * passengerId, index, pageSize and useType are forwarded in that order without checks. Which
     * page index comes first and which useType values are accepted are left to the caller and the
     * service.
     */
    @Override
    public Observable<EmResult2<List<CouonListBean>>> couponList(long passengerId, int index, int pageSize, String useType) {
        // This chain maps with ResponseMapper rather than unwrapping with ResponseTransformer, so
        // the declared type stays EmResult2<List<CouonListBean>> and the total reaches the view.
        return ApiClient.getInstance().createApi(AppConfig.baseUrl, CommonService.class)
                .couponList(passengerId, index, pageSize, useType)
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
