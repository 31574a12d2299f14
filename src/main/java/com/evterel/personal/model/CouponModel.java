package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.CouonListBean;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResultMapper;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.contract.CouponContract;

import java.util.List;

import rx.Observable;

/**
 * Loads one page of coupons for the given passenger; passengerId, index, pageSize and useType go
 * to couponList unchanged.
 */
public class CouponModel implements CouponContract.Model {
    private Context context;

    public CouponModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<EmResult2<List<CouonListBean>>> couponList(long passengerId, int index, int pageSize, String useType) {
        // This chain uses ResultMapper, not ResponseMapper or ResponseTransformer like the other
        // models here, and the declared type stays EmResult2<List<CouonListBean>>.
        return ApiClient.getInstance().getService(AppConfig.baseUrl, CommonService.class)
                .couponList(passengerId, index, pageSize, useType)
                .b(new ResultMapper())
                .b(rx.e.a.c())
                .a(rx.a.b.a.a());
    }
}
