package com.evterel.personal;

import com.evterel.component.result.EmResult2;
import com.evterel.personal.entity.FeedBackItem;
import com.evterel.personal.entity.NoticeListResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface PersenalService {

    // ---- Feedback (FeedBackListActivity, FeedBackDetailActivity) ----

    @GET("api/v1/passenger/feedback/list")
    Observable<EmResult2<List<FeedBackItem>>> getFeedbackList(@Query("passengerId") long passengerId,
                                                             @Query("page") int page,
                                                             @Query("size") int size);

    @GET("api/v1/passenger/feedback/detail")
    Observable<EmResult2<FeedBackItem>> getFeedbackDetail(@Query("id") long id);

    // ---- Notices (MyNoticeMessageActivity) ----

    @GET("api/v1/passenger/notice/list")
    Observable<NoticeListResult> noticesList(@Query("page") int page,
                                             @Query("size") int size);

    // ---- Real-name check (TrueNameConfirmActivity: IdentityConfirmModelImpl) ----

    /**
     * 上传图片的凭证
     */
    @GET("api/v1/passenger/qiniu/token")
    Observable<QiNiuYunTokenResult> getQiNiuYunToken();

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
