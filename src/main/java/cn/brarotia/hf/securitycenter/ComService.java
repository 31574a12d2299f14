package cn.brarotia.hf.securitycenter;

import cn.brarotia.hf.securitycenter.entity.ShareUrl;

import com.evterel.component.result.EmResult2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The security centre's server: the link that shares a trip and the police report.
 */
public interface ComService {

    /**
     * The link of a page that follows the trip.
     */
    @FormUrlEncoded
    @POST("api/v1/security/share/contents")
    Observable<EmResult2<ShareUrl>> shareContents(@Field("token") String token,
                                                  @Field("userId") long userId,
                                                  @Field("orderId") long orderId);

    /**
     * The passenger calls the police: where, during which trip, and how to reach the passenger.
     */
    @FormUrlEncoded
    @POST("api/v1/security/police/report")
    Observable<EmResult2<Long>> callPolice(@Field("token") String token,
                                           @Field("userId") long userId,
                                           @Field("orderId") long orderId,
                                           @Field("phone") String phone,
                                           @Field("address") String address,
                                           @Field("lat") double lat,
                                           @Field("lng") double lng);
}
