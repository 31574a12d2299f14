/*
 * Retrofit declaration of the carpool HTTP calls. Each returns an RxJava Observable of EmResult2,
 * and the request is sent only when that Observable is subscribed. The ids chain from answer to
 * call: a WeilanResult's id fits getBanciInfo's startId and endId, and a Banci's lineId and
 * timeSlotId fit qureyMaxTicket. startStationId is a Long, so passing null leaves it out of the
 * query.
 */
package com.garvoza.pinche;

import com.evterel.common.entity.Station;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.result.EmResult2;
import com.garvoza.pinche.entity.BanciResult;
import com.garvoza.pinche.entity.WeilanResult;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The carpool calls: service fences, stations, runs, the ticket limit and orders.
 */
public interface PincheService {

    /**
     * 城市内的上下车围栏；带上车点时只给能从它出发的下车围栏
     */
    @GET("api/v1/carpool/fence/list")
    Observable<EmResult2<List<WeilanResult>>> getWeilanInfo(@Query("cityCode") String cityCode,
                                                            @Query("startStationId") Long startStationId);

    /**
     * 全部上下车点
     */
    @GET("api/v1/carpool/station/list")
    Observable<EmResult2<List<Station>>> getStations();

    /**
     * 两个围栏之间某天(yyyy-MM-dd)的班次，按线路分组
     */
    @GET("api/v1/carpool/schedule/list")
    Observable<EmResult2<List<BanciResult>>> getBanciInfo(@Query("startId") long startId,
                                                          @Query("endId") long endId,
                                                          @Query("day") String day);

    /**
     * 一单最多可买的票数
     */
    @GET("api/v1/carpool/ticket/max")
    Observable<EmResult2<Integer>> qureyMaxTicket(@Query("lineId") long lineId,
                                                  @Query("timeSlotId") long timeSlotId);

    /**
     * The order id goes in the query string as orderId, and the answer wraps one PincheOrder.
     */
    @GET("api/v1/carpool/order/get")
    Observable<EmResult2<PincheOrder>> getOrderInfo(@Query("orderId") long orderId);
}
