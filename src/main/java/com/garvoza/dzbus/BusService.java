/*
 * Declares the bus endpoints for Retrofit. Each method maps to a path relative to the client's
 * base URL and returns an RxJava 1 Observable that sends the request when subscribed. Reads use
 * GET with query or path values; collectUpdate is the one POST, sending lineId as a form field.
 * Lines are found from cities: the start cities, then the cities reachable from one, then the
 * lines between two of them on a day. Schedules are found from stations, and the detail calls take
 * ids as String in some methods and long in others.
 */
package com.garvoza.dzbus;

import com.evterel.common.StationBean;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.Station;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.result.EmResult2;
import com.garvoza.dzbus.entity.AirportLineBean;
import com.garvoza.dzbus.entity.Busline;
import com.garvoza.dzbus.entity.LineDetailBean;
import com.garvoza.dzbus.entity.QueryBusBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Most answers come wrapped in EmResult2 with a payload typed per call; getBanciInfo and
 * getBanciInfoByScan return their own bean types. getScheduleDetail and getLineDetail both return
 * LineDetailBean, the first keyed by schedule id and the second by line id, each passed as a
 * string. collectUpdate answers with a list of the same type as getCollectLines.
 */
public interface BusService {

    /**
     * 热门线路
     */
    @GET("api/v1/bus/line/hot")
    Observable<EmResult2<List<AirportLineBean>>> getHotLines();

    /**
     * 全部线路及乘客是否已点赞(status)
     */
    @GET("api/v1/bus/line/collect/list")
    Observable<EmResult2<List<AirportLineBean>>> getCollectLines();

    /**
     * 为想要的线路点赞
     */
    @FormUrlEncoded
    @POST("api/v1/bus/line/collect/update")
    Observable<EmResult2<List<AirportLineBean>>> collectUpdate(@Field("lineId") long lineId);

    /**
     * 出发城市(全部)
     */
    @GET("api/v1/bus/city/start")
    Observable<EmResult2<List<Station>>> getStartStations();

    /**
     * 出发城市可到达的城市
     */
    @GET("api/v1/bus/city/end")
    Observable<EmResult2<List<Station>>> getEndStations(@Query("cityCode") String cityCode);

    /**
     * 两城市之间当天运营的线路
     */
    @GET("api/v1/bus/line/list")
    Observable<EmResult2<List<Busline>>> getBusLine(@Query("startCityCode") String startCityCode,
                                                    @Query("endCityCode") String endCityCode,
                                                    @Query("day") String day);

    /**
     * 线路的站点
     */
    @GET("api/v1/bus/line/station/{lineId}")
    Observable<EmResult2<ArrayList<StationBean>>> getLineDetailByLineId(@Path("lineId") long lineId);

    /**
     * 某天两站点之间的班次(分页)
     */
    @GET("api/v1/bus/schedule/list")
    Observable<QueryBusBean> getBanciInfo(@Query("startStationId") long startStationId,
                                          @Query("endStationId") long endStationId,
                                          @Query("day") String day,
                                          @Query("startSequence") int startSequence,
                                          @Query("page") int page,
                                          @Query("size") int size);

    /**
     * 扫码购票：所扫司机当前班次从上车点到下车点的信息
     */
    @GET("api/v1/bus/schedule/scan")
    Observable<QueryLineListBean> getBanciInfoByScan(@Query("startStationId") long startStationId,
                                                     @Query("endStationId") long endStationId,
                                                     @Query("lineId") long lineId,
                                                     @Query("scheduleId") long scheduleId);

    /**
     * 班次的时刻表(各站点及车辆所在站点)
     */
    @GET("api/v1/bus/schedule/detail")
    Observable<EmResult2<LineDetailBean>> getScheduleDetail(@Query("scheduleId") String scheduleId);

    /**
     * 线路的站点及坐标
     */
    @GET("api/v1/bus/line/detail")
    Observable<EmResult2<LineDetailBean>> getLineDetail(@Query("lineId") String lineId);

    /**
     * 班车订单详情
     */
    @GET("api/v1/bus/order/get/{id}")
    Observable<EmResult2<BusOrder>> getBusOrder(@Path("id") long orderId);
}
