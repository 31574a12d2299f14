/*
 * Declares the Retrofit endpoints for the ride service: fare configuration, price estimates, order
 * creation and lookup, fee breakdown, passenger status, business configuration and an invite
 * payment record. Each method returns an RxJava 1 Observable that makes its HTTP call only when
 * subscribed, with the payload wrapped in EmResult2. Callers create the interface through their
 * API client and choose their own threads, as FeeDetailActivity does with getFeeDetail. Methods
 * annotated with type:rsa send that header on the request, and the others do not.
 */
package com.quanora.zhuanche;

import com.evterel.component.entity.RecordResource;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.result.EmResult2;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.FeeDetailBean;
import com.quanora.zhuanche.entity.ZhuancheConfig;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ZhuancheService {

    /**
     * 获取计费配置
     */
    @GET("api/v1/taxi_online/config/app/getByRsa")
    @Headers("type:rsa")
    Observable<EmResult2<ZhuancheConfig>> getRangeConfig();

    /**
     * Sends every argument as a form-encoded POST body. Retrofit leaves out a field whose boxed
     * value is null, which can only happen to budgetFee, while every primitive field is always
     * sent. Device identifiers, the creation coordinates and the trip time and distance travel
     * with the order, and the response payload is a single Long.
     */
    @FormUrlEncoded
    @POST("api/v1/taxi_online/order/create")
    Observable<EmResult2<Long>> createTaxiOrder(@Field("bookTime") long bookTime,
                                                @Field("budgetFee") Double budgetFee,
                                                @Field("businessId") long businessId,
                                                @Field("channelAlias") String channelAlias,
                                                @Field("companyId") long companyId,
                                                @Field("couponId") long couponId,
                                                @Field("couponFee") double couponFee,
                                                @Field("modelId") long modelId,
                                                @Field("passengerId") long passengerId,
                                                @Field("passengerName") String passengerName,
                                                @Field("orderAddress") String orderAddress,
                                                @Field("serviceType") String serviceType,
                                                @Field("passengerPhone") String passengerPhone,
                                                @Field("mac") String macAddress,
                                                @Field("imei") String IMEI,
                                                @Field("imsi") String IMSI,
                                                @Field("address") String address,
                                                @Field("createdLongitude") double cus_cur_lng,
                                                @Field("createdLatitude") double cus_cur_lat,
                                                @Field("prepayment") boolean prepayment,
                                                @Field("time") int time,
                                                @Field("distance") double distance,
                                                @Field("isTaxiNormal") int isTaxiNormal);

    /**
     * Fills the {id} path segment from orderId. Retrofit rejects a null Long here with an
     * IllegalArgumentException instead of building the URL.
     */
    @GET("api/v1/taxi_online/order/get/{id}")
    Observable<EmResult2<ZhuancheOrder>> getTaxiOrder(@Path("id") Long orderId);

    /**
     * Another form-encoded POST, on a path outside the taxi_online group. It takes the passenger's
     * id, name and phone with an activityType code and returns a RecordResource.
     */
    @FormUrlEncoded
    @POST("api/v1/resources/public/invite/paySave")
    Observable<EmResult2<RecordResource>> paySave(@Field("activityType") int activityType,
                                                  @Field("passengerPhone") String passengerPhone,
                                                  @Field("passengerId") long passengerId,
                                                  @Field("passengerName") String passengerName);

    /**
     * 实时计算价格
     */
    @GET("api/v1/taxi_online/order/rsa/budget")
    @Headers("type:rsa")
    Observable<EmResult2<BudgetBean>> queryPrice(@Query("businessId") Long businessId,
                                                 @Query("distance") Double distance,
                                                 @Query("modelId") Long modelId,
                                                 @Query("time") Long time,
                                                 @Query("couponId") long couponId,
                                                 @Query("passengerId") Long passengerId
    );

    /**
     * 获取费用细节
     */
    @GET("api/v1/taxi_online/order/real_fee")
    Observable<EmResult2<FeeDetailBean>> getFeeDetail(@Query("id") long id);

    /**
     * 获取乘客状态
     */
    @GET("api/v1/taxi_online/config/rsa/app/passenger")
    @Headers("type:rsa")
    Observable<EmResult2<String>> getPassengerStatus();

    /**
     * 获取业务配置
     */
    @GET("api/v1/taxi_online/business_config/rsa/get/{companyId}")
    @Headers("type:rsa")
    Observable<EmResult2<BusinessResult>> getBusiness(@Path("companyId") long companyId);


}
