package com.evterel.component;

import com.evterel.component.result.EmResult2;
import com.evterel.component.update.UpdateHelper;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface ApiService {

    /**
     * 获取最新版本
     */
    @GET("api/v1/public/app/version/latest")
    Observable<EmResult2<UpdateHelper.Version>> getLatestVersion(@Query("appKey") String appKey);
}
