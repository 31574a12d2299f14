/*
 * Declares the passenger app's main server calls as a Retrofit interface: each method names one
 * relative path and how its arguments are sent, and Retrofit builds the implementation. Callers
 * such as PassengerSelectActivity get an instance from ApiClient.createApi with a base host, then
 * compose ResponseTransformer, subscribe on the io scheduler and observe on the Android main
 * thread. The returned Observables are cold, so no request leaves until one is subscribed, and
 * each subscription sends the request again. Most replies are decoded into EmResult2 around the
 * data type. A few are declared with their own reply types instead: NoticeNumberResult, ScanPojo,
 * Pic, RefundDetail and EmResult.
 */
package com.evterel.common;

import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.AirLine;
import com.evterel.common.entity.CouonListBean;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.NearDriver;
import com.evterel.common.entity.CancelReason;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.NewToken;
import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.entity.PassengerBean;
import com.evterel.common.entity.PassengerRiderBean;
import com.evterel.common.entity.PayType;
import com.evterel.common.entity.RegionAreaItem;
import com.evterel.common.entity.RegionItem;
import com.evterel.common.entity.Pic;
import com.evterel.common.entity.RefundDetail;
import com.evterel.common.entity.ScanPojo;
import com.evterel.common.entity.SeatBean;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.Consumer;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.entity.MqttConfig;
import com.evterel.component.entity.MqttResult;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.result.EmResult;
import com.evterel.component.result.EmResult2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.brarotia.hf.securitycenter.entity.ShareUrl;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

public interface CommonService {

    /**
     * 根据定位获取服务公司
     */
    @GET("api/v1/public/app/company/getByAdcode")
    Observable<EmResult2<CompanyInfo>> getCompanyInfo(@Query("adCode") String adCode,
                                                      @Query("cityCode") String cityCode,
                                                      @Query("lat") double lat,
                                                      @Query("lng") double lon);

    /**
     * 获取首页模式
     */
    @GET("api/v1/public/app/modeType")
    Observable<EmResult2<Integer>> getModeType();

    /**
     * 获取公司的业务列表
     */
    @GET("api/v1/public/app/business/list")
    Observable<EmResult2<List<HomeInfo>>> getHomeInfo();

    /**
     * Sends the path alone, with no query parameters, and decodes the data as a list of AdvInfo
     * inside EmResult2.
     */
    @GET("api/v1/public/app/advertisement/list")
    Observable<EmResult2<List<AdvInfo>>> getAdvInfo();

    /**
     * 是否需要完善姓名和性别
     */
    @GET("api/v1/public/app/sexInfo")
    Observable<EmResult2<Integer>> getSexInfo();

    /**
     * Decodes the data as a single PayType object, not as a list. Like the other argument-free
     * GETs here, the request carries nothing but the path.
     */
    @GET("api/v1/public/app/payType")
    Observable<EmResult2<PayType>> getPayType();

    /**
     * 校验图形验证码并发送短信验证码
     */
    @FormUrlEncoded
    @POST("api/v1/system/sms/send")
    Observable<EmResult2<Object>> sendSms(@Field("imgCode") String imgCode,
                                          @Field("phone") String phone,
                                          @Field("randomStr") String randomStr,
                                          @Field("smsType") String smsType,
                                          @Field("userType") String userType);

    /**
     * 账号是否已在别处登录
     */
    @GET("api/v1/public/passenger/isLogin")
    Observable<EmResult2<Boolean>> getIsLogin(@Query("userType") int userType,
                                              @Query("phone") String phone);

    /**
     * 短信验证码登录
     */
    @FormUrlEncoded
    @POST("api/v1/public/passenger/login")
    Observable<EmResult2<Consumer>> login(@Field("channel") String channel,
                                          @Field("phone") String phone,
                                          @Field("smsCode") String smsCode,
                                          @Field("randomStr") String randomStr,
                                          @Field("aesPassword") String aesPassword,
                                          @Field("mac") String mac,
                                          @Field("imei") String imei,
                                          @Field("imsi") String imsi,
                                          @Field("lng") double lng,
                                          @Field("lat") double lat,
                                          @Field("model") String model,
                                          @Field("city") String city);

    /**
     * The passenger id is written into the path in place of {id}. For example, id 42 requests
     * api/v1/passenger/get/42, and nothing is added to the query string.
     */
    @GET("api/v1/passenger/get/{id}")
    Observable<EmResult2<PassengerInfoResult>> getPassengerInfo(@Path("id") long passengerId);

    /**
     * Each map entry becomes one form field, with the key as the field name, so only the entries
     * the caller puts in the map are sent. A map holding just nickName→A posts nickName=A and
     * nothing else. Retrofit rejects a null map, and it also rejects null keys or null values in
     * the map.
     */
    @FormUrlEncoded
    @POST("api/v1/passenger/update")
    Observable<EmResult2<Object>> updateInfo(@FieldMap Map<String, String> params);

    /**
     * Posts the current token together with the company id and decodes a NewToken. This interface
     * only declares the call, so keeping the returned token is up to the subscriber.
     */
    @FormUrlEncoded
    @POST("api/v1/passenger/token/refresh")
    Observable<EmResult2<NewToken>> refreshToken(@Field("token") String token, @Field("companyId") long companyId);

    /**
     * The passenger id goes into the query string, so passenger 7 requests
     * feedback/count?passengerId=7. The count arrives as a boxed Integer inside EmResult2.
     */
    @GET("api/v1/passenger/feedback/count")
    Observable<EmResult2<Integer>> getFeedbackCount(@Query("passengerId") long passengerId);

    /**
     * The reply is decoded straight into NoticeNumberResult, not wrapped in EmResult2, so its
     * status and count come from whatever fields that type declares.
     */
    @GET("api/v1/passenger/notice/unread")
    Observable<NoticeNumberResult> unreadMsgNum();

    /**
     * 新到账的优惠券
     */
    @GET("api/v1/passenger/coupon/new")
    Observable<EmResult2<List<RecordResource>>> getNewCoupons();

    /**
     * Decodes the invitation page into the security centre's ShareUrl, which is the same type
     * ComService.shareContents returns. The fields are url, title, minTitle, picture and
     * platformName.
     */
    @GET("api/v1/public/app/share/invite")
    Observable<EmResult2<ShareUrl>> getUrl();

    @FormUrlEncoded
    @POST("api/v1/resources/public/invite/save")
    Observable<EmResult2<RecordResource>> inviteSave(@Field("activityType") int activityType,
                                                     @Field("passengerPhone") String passengerPhone,
                                                     @Field("passengerId") long passengerId,
                                                     @Field("passengerName") String passengerName);

    /**
     * 推送配置
     */
    @GET("api/v1/public/app/mqtt/config")
    Observable<EmResult2<MqttConfig>> getConfig();

    /**
     * 推送服务上该乘客当前的连接
     */
    @GET
    Observable<EmResult2<List<MqttResult>>> getCurrentTopic(@Url String url);

    /**
     * 记录司机二维码被扫的时间
     */
    @FormUrlEncoded
    @POST("api/v1/bus/driver/code/updateTime")
    Observable<EmResult2<Object>> updateDriverCodeTime(@Field("driverId") long driverId);

    /**
     * 扫司机二维码购票：司机当前的班次和站点
     */
    @GET("api/v1/bus/scan/driver")
    Observable<ScanPojo> buyTicketByScan(@Query("driverId") long driverId);

    /**
     * 附近空闲车辆(半径单位米)
     */
    @GET("api/v1/public/app/driver/near")
    Observable<EmResult2<List<NearDriver>>> getNearDriver(@Query("lat") double lat,
                                                         @Query("lng") double lng,
                                                         @Query("distance") double distance,
                                                         @Query("serviceType") String serviceType,
                                                         @Query("size") int size);

    /**
     * 司机实时位置
     */
    @GET("api/v1/public/app/driver/location")
    Observable<EmResult2<DriverLoc>> getDriverLoc(@Query("driverId") long driverId,
                                                  @Query("serviceType") String serviceType,
                                                  @Query("companyId") long companyId);

    /**
     * 司机信息
     */
    @GET("api/v1/public/app/driver/info")
    Observable<EmResult2<DriverInfo>> getDriverInfo(@Query("driverId") long driverId);

    /**
     * 乘客进行中的订单
     */
    @GET("api/v1/order/running")
    Observable<EmResult2<List<QuanoraBaseOrder>>> getRunningOrders(@Query("serviceType") String serviceType);

    /**
     * 已开通服务的城市及其区域
     */
    @GET("api/v1/public/app/region/list")
    Observable<EmResult2<List<RegionItem>>> getRegionList();

    /**
     * 乘客的常用区域
     */
    @GET("api/v1/passenger/region/common")
    Observable<EmResult2<ArrayList<RegionAreaItem>>> getCommonList(@Query("passengerId") long passengerId);

    /**
     * 上传图片到存储服务（地址见 AppConfig.UPLOAD_HOST）
     */
    @Multipart
    @POST
    Observable<Pic> uploadPic(@Url String url, @Part("token") RequestBody token, @Part MultipartBody.Part file);

    /**
     * 删除订单（从乘客的订单列表中）
     */
    @FormUrlEncoded
    @POST("api/v1/passenger/order/delete")
    Observable<EmResult> deleteOrder(@Field("orderId") long orderId);

    /**
     * 乘客的优惠券，useType 为业务类型（空为全部）
     */
    @GET("api/v1/passenger/coupon/list")
    Observable<EmResult2<List<CouonListBean>>> couponList(@Query("passengerId") long passengerId,
                                                          @Query("page") int page,
                                                          @Query("size") int size,
                                                          @Query("useType") String useType);

    /**
     * 订单可选的取消原因，type 1 为取消
     */
    @GET("api/v1/order/cancel/reason")
    Observable<EmResult2<List<CancelReason>>> cancelReason(@Query("orderId") long orderId,
                                                           @Query("type") int type);

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("api/v1/order/cancel")
    Observable<EmResult2<Object>> cancelOrder(@Field("orderId") long orderId,
                                              @Field("reason") String reason);

    /**
     * 按渠道支付订单：余额直接扣款，微信、支付宝返回调起支付的参数
     */
    @FormUrlEncoded
    @POST("api/v1/order/pay")
    Observable<EmResult2<Object>> payOrder(@Field("channel") String channel,
                                           @Field("orderId") long orderId,
                                           @Field("paySn") String paySn);

    /**
     * 下单后刷新所在城市的订单数
     */
    @GET("api/v1/public/app/city/count")
    Observable<EmResult2<Integer>> cityCount(@Query("companyId") long companyId);

    /**
     * 拼车订单的退款明细
     */
    @GET("api/v1/carpool/order/refund/detail")
    Observable<RefundDetail> getPincheRefundDetail(@Query("orderId") long orderId);

    /**
     * 班车订单的退款明细
     */
    @GET("api/v1/bus/order/refund/detail")
    Observable<RefundDetail> getBancheRefundDetail(@Query("orderId") long orderId);

    /**
     * 对订单提交反馈
     */
    @FormUrlEncoded
    @POST("api/v1/passenger/feedback/submit")
    Observable<EmResult> submitData(@Field("orderId") long orderId,
                                    @Field("content") String content);

    /**
     * 机场专线：标为机场专线的拼车线路
     */
    @GET("api/v1/carpool/airline/list")
    Observable<EmResult2<List<AirLine>>> getAirLines();

    /**
     * 拼车下单，返回订单id；orderAddress 为起终点(MapPositionModel)的JSON，按座位下单时带乘车人和座位的JSON
     */
    @FormUrlEncoded
    @POST("api/v1/carpool/order/create")
    Observable<EmResult2<Long>> createCarpoolOrder(@Field("timeSlotId") long timeSlotId,
                                                   @Field("startStationId") long startStationId,
                                                   @Field("endStationId") long endStationId,
                                                   @Field("ticketNumber") int ticketNumber,
                                                   @Field("passengerPhone") String passengerPhone,
                                                   @Field("companyId") long companyId,
                                                   @Field("orderAddress") String orderAddress,
                                                   @Field("orderRemark") String orderRemark,
                                                   @Field("orderSource") String orderSource,
                                                   @Field("passengers") String passengers,
                                                   @Field("seats") String seats);

    /**
     * 定制班车下单，返回订单id
     */
    @FormUrlEncoded
    @POST("api/v1/bus/order/create")
    Observable<EmResult2<Long>> createDzBusOrder(@Field("startStationId") long startStationId,
                                                 @Field("endStationId") long endStationId,
                                                 @Field("scheduleId") long scheduleId,
                                                 @Field("orderSource") String orderSource,
                                                 @Field("lineId") long lineId,
                                                 @Field("passengerNumber") int passengerNumber,
                                                 @Field("passengerPhone") String passengerPhone,
                                                 @Field("orderRemark") String orderRemark,
                                                 @Field("orderType") String orderType,
                                                 @Field("passengers") String passengers,
                                                 @Field("seats") String seats);

    /**
     * 按座位售票的班次的座位(carpool 为拼车班次 timeSlotId，country 为班车班次 id)
     */
    @GET("api/v1/order/seat/list")
    Observable<EmResult2<List<SeatBean>>> getSeats(@Query("type") String type, @Query("id") long id);

    /**
     * 乘客账户下的乘车人
     */
    @GET("api/v1/passenger/rider/list")
    Observable<EmResult2<List<PassengerBean>>> getRiders();

    /**
     * 添加乘车人
     */
    @FormUrlEncoded
    @POST("api/v1/passenger/rider/add")
    Observable<EmResult2<PassengerBean>> addRider(@Field("name") String name, @Field("phone") String phone);

    /**
     * 按座位下单的订单的座位和乘车人
     */
    @GET("api/v1/order/rider/list")
    Observable<EmResult2<PassengerRiderBean>> getPassengerRider(@Query("orderId") long orderId);
}
