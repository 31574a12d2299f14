/*
 * Sends a profile update that changes the display name, as a string map of version, id and name
 * posted through CommonService.updateInfo on AppConfig.HOST. ResponseTransformer is composed onto
 * the reply, and the result comes back on the main thread.
 */
package com.evterel.personal.model;

import com.evterel.common.CommonService;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class NameUpdater {
    public Observable<Object> updateName(int version, long passengerId, String name) {
        Map<String, String> paraMap = new HashMap<>();
        // All map values must be Strings, so version is converted; the keys version, id and name
        // are the field names the update request carries.
        paraMap.put("version", String.valueOf(version));
        paraMap.put("id", String.valueOf(EmUtil.getPasId()));
        paraMap.put("name", name);
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .updateInfo(paraMap)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
