/*
 * Sends a profile update that changes the emergency contact: a string map of version, id,
 * urgentName and urgentPhone posted through CommonService.updateInfo on AppConfig.HOST.
 * ResponseTransformer is composed onto the reply, which is delivered on the main thread.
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

public class UrgentContactUpdater {

    public Observable<Object> updateUrgentContact(int version, long passengerId, String urgentName, String urgentPhone) {
        Map<String, String> paraMap = new HashMap<>();
        // version is converted to text because every map value is a String. The contact name and
        // phone are stored under their own keys and sent together in one request.
        paraMap.put("version", String.valueOf(version));
        paraMap.put("id", String.valueOf(EmUtil.getPasId()));
        paraMap.put("urgentName", urgentName);
        paraMap.put("urgentPhone", urgentPhone);
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .updateInfo(paraMap)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
