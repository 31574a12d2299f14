/*
 * Retrofit declaration of the taxi calls: free drivers near a point, creating an order, one order
 * by id, the passenger's running orders, and a driver's live place by driver id and order id. Each
 * returns an RxJava Observable of EmResult2, so nothing is requested until it is subscribed.
 * createOrder answers the whole TaxiOrder, not just an id.
 */
package com.quanora.taxi;

import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.NearDriver;
import com.evterel.component.result.EmResult2;
import com.quanora.taxi.entity.TaxiOrder;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The createOrder form carries only the pick-up point, as createdLatitude and createdLongitude,
 * plus orderAddress; it sends no destination field.
 */
public interface TaxiService {

    /**
     * 附近空闲出租车
     */
    @GET("api/v1/taxi/driver/near")
    Observable<EmResult2<List<NearDriver>>> getNearDriver(@Query("lat") double lat,
                                                         @Query("lng") double lng);

    /**
     * 出租车下单
     */
    @FormUrlEncoded
    @POST("api/v1/taxi/order/create")
    Observable<EmResult2<TaxiOrder>> createOrder(@Field("companyId") long companyId,
                                                 @Field("passengerId") long passengerId,
                                                 @Field("passengerName") String passengerName,
                                                 @Field("passengerPhone") String passengerPhone,
                                                 @Field("channelAlias") String channelAlias,
                                                 @Field("serviceType") String serviceType,
                                                 @Field("orderAddress") String orderAddress,
                                                 @Field("createdLatitude") double createdLatitude,
                                                 @Field("createdLongitude") double createdLongitude);

    /**
     * The order id fills {id} in the path, and the answer is the same TaxiOrder type that
     * createOrder returns.
     */
    @GET("api/v1/taxi/order/get/{id}")
    Observable<EmResult2<TaxiOrder>> getOrder(@Path("id") long orderId);

    /**
     * 乘客进行中的出租车订单
     */
    @GET("api/v1/taxi/order/running")
    Observable<EmResult2<List<TaxiOrder>>> getRunningOrders();

    /**
     * 司机实时位置
     */
    @GET("api/v1/taxi/driver/location")
    Observable<EmResult2<DriverLoc>> getDriverLoc(@Query("driverId") long driverId,
                                                  @Query("orderId") long orderId);
}
