package com.evterel.common;

import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.result.EmResult2;

import retrofit2.http.GET;
import retrofit2.http.Query;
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
}
