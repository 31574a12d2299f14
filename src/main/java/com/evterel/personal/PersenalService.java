/*
 * Declares Retrofit endpoints that return RxJava Observables, with paths relative to the Retrofit
 * base URL; no request is sent until an Observable is subscribed. GET calls pass paging and
 * filters as query parameters, and @FormUrlEncoded POSTs send their @Field values as a form body.
 * {passengerId} is filled from the @Path argument. Paging given as Integer may be null, in which
 * case Retrofit leaves that query parameter out, whereas int parameters are always sent. Results
 * come either as endpoint-specific result types or as EmResult/EmResult2 wrappers, whose type
 * argument is the payload.
 */
package com.evterel.personal;

import com.evterel.component.result.EmResult2;
import com.evterel.component.result.EmResult;
import com.evterel.personal.entity.InvoiceListResult;
import com.evterel.personal.entity.InvoiceRecordResult;
import com.evterel.personal.entity.MoneyListResult;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.entity.RechargeConfig;

import java.util.Map;
import com.evterel.personal.entity.FeedBackItem;
import com.evterel.personal.entity.NoticeListResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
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


    // 钱包 (MyWalletActivity, BalanceRechargeActivity)

    /**
     * 乘客余额
     */
    @GET("api/v1/passenger/finance/{passengerId}")
    Observable<MyMoneyBeanResult> finance(@Path("passengerId") long passengerId);

    /**
     * 充值金额配置
     */
    @GET("api/v1/passenger/recharge/config")
    Observable<RechargeConfig> rechargeConfigure();

    /**
     * 余额充值：按渠道下单，返回拉起微信或支付宝的参数
     */
    @FormUrlEncoded
    @POST("api/v1/passenger/recharge")
    Observable<EmResult2<Map<String, String>>> recharge(@Field("channel") String channel,
                                                         @Field("money") double money);

    // 资金流水 (MoneyListActivity)

    @GET("api/v1/passenger/flowing/list")
    Observable<MoneyListResult> flowingList(@Query("passengerId") long passengerId,
                                            @Query("page") int page,
                                            @Query("size") int size);

    // 发票 (InvoiceListActivity, InvoiceApplicationActivity, InvoiceRecordActivity)

    /**
     * 可开票的已支付订单
     */
    @GET("api/v1/passenger/invoice/orders")
    Observable<InvoiceListResult> invoiceOrders(@Query("serviceType") String serviceType,
                                                @Query("page") Integer page,
                                                @Query("size") Integer size);

    /**
     * 提交开票申请
     */
    @FormUrlEncoded
    @POST("api/v1/passenger/invoice/save")
    Observable<EmResult2<Object>> invoiceSave(@Field("invoiceTitle") String invoiceTitle,
                                              @Field("email") String email,
                                              @Field("billKind") int billKind,
                                              @Field("taxpayerNum") String taxpayerNum,
                                              @Field("orderIds") String orderIds,
                                              @Field("remark") String remark,
                                              @Field("passengerId") long passengerId,
                                              @Field("contacter") String contacter,
                                              @Field("idCard") String idCard,
                                              @Field("contactPhone") String contactPhone,
                                              @Field("registerAddress") String registerAddress,
                                              @Field("account") String account,
                                              @Field("accountBank") String accountBank);

    /**
     * 开票申请记录
     */
    @GET("api/v1/passenger/invoice/record")
    Observable<InvoiceRecordResult> invoiceRecord(@Query("page") int page,
                                                  @Query("size") int size);
    // ---- Feedback (FeedBackListActivity, FeedBackDetailActivity) ----

    @GET("api/v1/passenger/feedback/list")
    Observable<EmResult2<List<FeedBackItem>>> getFeedbackList(@Query("passengerId") long passengerId,
                                                             @Query("page") int page,
                                                             @Query("size") int size);

    /**
     * Fetches one feedback entry, passing its id as the id query parameter rather than as a path
     * segment. The entry arrives as the payload of EmResult2, using the same FeedBackItem type
     * that the list call returns inside a List, so an id taken from a list item can be passed
     * straight in.
     */
    @GET("api/v1/passenger/feedback/detail")
    Observable<EmResult2<FeedBackItem>> getFeedbackDetail(@Query("id") long id);

    // ---- Notices (MyNoticeMessageActivity) ----

    @GET("api/v1/passenger/notice/list")
    Observable<NoticeListResult> noticesList(@Query("page") int page,
                                             @Query("size") int size);

    // ---- Real-name check (TrueNameConfirmActivity: IdentityConfirmModelImpl) ----

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("api/v1/passenger/realName/registration")
    Observable<EmResult2<Object>> registration(@Field("passengerId") long passengerId,
                                               @Field("name") String name,
                                               @Field("idCard") String idCard,
                                               @Field("identityFrontPicUrl") String identityFrontPicUrl,
                                               @Field("identityReversePicUrl") String identityReversePicUrl);

    /**
     * 已提交的实名信息
     */
    @GET("api/v1/passenger/realName/isConfirmed")
    Observable<EmResult2<Object>> isConfirmed();
}
