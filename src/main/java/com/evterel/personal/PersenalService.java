package com.evterel.personal;

import com.evterel.component.result.EmResult;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The personal centre's calls, grouped by the screen that makes them.
 */
public interface PersenalService {

    // ---- profile (ThePersonalDataActivity; the real-name check uses the token too) ----

    /**
     * 头像上传凭证
     */
    @GET("api/v1/passenger/upload/token")
    Observable<QiNiuYunTokenResult> getQiNiuYunToken();

    // ---- settings (SettingActivity) ----

    /**
     * 注销登录
     */
    @POST("api/v1/passenger/logout")
    Observable<EmResult> goLogOut();

    // ---- my orders (MyOrderListActivity) ----

    /**
     * 乘客的订单，各业务合在一起，新的在前
     */
    @GET("api/v1/passenger/orders")
    Observable<MyOrderResult> getOrders(@Query("page") Integer page,
                                        @Query("size") Integer size);

    // ---- cancelled orders (MyCancelOrderListActivity) ----

    /**
     * 乘客已取消的订单
     */
    @GET("api/v1/passenger/orders/cancel")
    Observable<MyOrderResult> getCancelOrders(@Query("page") Integer page,
                                              @Query("size") Integer size);
}
