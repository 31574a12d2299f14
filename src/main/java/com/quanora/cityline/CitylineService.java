/*
 * Retrofit declaration of the intercity line calls. The ids chain from call to call: station ids
 * from getStationList go to getBanciInfo with a day; a run's id goes to getWeilaninfo as
 * scheduleId with the same station ids; createOrder takes those ids again. createOrder answers the
 * new order's id as a Long, the kind of id getOrder puts in its path.
 */
package com.quanora.cityline;

import com.evterel.component.entity.CitylineOrder;
import com.evterel.component.result.EmResult2;
import com.quanora.cityline.entity.LineInfo;
import com.quanora.cityline.entity.Station;
import com.quanora.cityline.entity.WeilanResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Each method only builds an Observable; Retrofit sends the request when it is subscribed, and
 * EmResult2 wraps the answer.
 */
public interface CitylineService {

    /**
     * 城际专线站点
     */
    @GET("api/v1/cityline/station/list")
    Observable<EmResult2<List<Station>>> getStationList();

    /**
     * 某天两站之间的班次(按线路)
     */
    @GET("api/v1/cityline/schedule/list")
    Observable<EmResult2<List<LineInfo>>> getBanciInfo(@Query("day") String day,
                                                       @Query("startStationId") long startStationId,
                                                       @Query("endStationId") long endStationId);

    /**
     * 上下车站点的电子围栏
     */
    @GET("api/v1/cityline/station/fence")
    Observable<EmResult2<WeilanResult>> getWeilaninfo(@Query("scheduleId") long scheduleId,
                                                      @Query("startStationId") long startStationId,
                                                      @Query("endStationId") long endStationId);

    /**
     * Sent as a form-encoded POST body. couponId and remark are objects, so null leaves them out
     * of the form, while the long and int fields are always sent, 0 included.
     */
    @FormUrlEncoded
    @POST("api/v1/cityline/order/create")
    Observable<EmResult2<Long>> createOrder(@Field("bookTime") long bookTime,
                                            @Field("channelAlias") String channelAlias,
                                            @Field("companyId") long companyId,
                                            @Field("companyName") String companyName,
                                            @Field("couponId") Long couponId,
                                            @Field("endStationId") long endStationId,
                                            @Field("orderAddress") String orderAddress,
                                            @Field("remark") String remark,
                                            @Field("passengerId") long passengerId,
                                            @Field("passengerName") String passengerName,
                                            @Field("passengerPhone") String passengerPhone,
                                            @Field("scheduleId") long scheduleId,
                                            @Field("startStationId") long startStationId,
                                            @Field("ticketNumber") int ticketNumber);

    /**
     * The order id fills the {id} segment of the path; for example, 42 gives order/get/42.
     */
    @GET("api/v1/cityline/order/get/{id}")
    Observable<EmResult2<CitylineOrder>> getOrder(@Path("id") long orderId);
}
