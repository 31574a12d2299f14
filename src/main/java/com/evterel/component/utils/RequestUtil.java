package com.evterel.component.utils;

import com.evterel.common.CommonService;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;

import rx.schedulers.Schedulers;

/**
 * Requests the app sends and forgets, for the server's counts: after an order is made, the order
 * count of the passenger's city (company).
 */
public class RequestUtil {

    public static void requestCityCount() {
        ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .cityCount(EmUtil.getCompanyId())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, error -> Log.e("RequestUtil", "city count: " + error));
    }
}
