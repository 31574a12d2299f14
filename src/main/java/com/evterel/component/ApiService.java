/*
 * Retrofit declarations of the backend calls for the update check and for rating a finished order;
 * each call returns an rx Observable that yields the server's EmResult2 envelope. The paths are
 * relative to the base URL of the Retrofit instance the interface is built with.
 */
package com.evterel.component;

import com.evterel.component.entity.EvaInfo;
import com.evterel.component.result.EmResult2;
import com.evterel.component.update.UpdateHelper;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * To rate an order, fetch the tags for a star mark with queryOrderEvas, then post the choice with
 * evaOrder as form fields.
 */
public interface ApiService {

    /**
     * 获取最新版本
     */
    @GET("api/v1/public/app/version/latest")
    Observable<EmResult2<UpdateHelper.Version>> getLatestVersion(@Query("appKey") String appKey);

    /**
     * 某星级下可选的评价标签
     */
    @GET("api/v1/order/evaluate/tags")
    Observable<EmResult2<List<EvaInfo>>> queryOrderEvas(@Query("orderId") long orderId,
                                                        @Query("mark") int mark);

    /**
     * 评价订单的司机
     */
    @FormUrlEncoded
    @POST("api/v1/order/evaluate")
    Observable<EmResult2<Object>> evaOrder(@Field("orderId") long orderId,
                                           @Field("content") String content,
                                           @Field("mark") double mark,
                                           @Field("remark") String remark);
}
