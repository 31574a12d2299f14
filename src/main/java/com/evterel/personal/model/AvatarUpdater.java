/*
 * Sends a profile update that changes the avatar, as a string map of version, id and avatar posted
 * through CommonService.updateInfo on AppConfig.HOST. ResponseTransformer is composed onto the
 * reply, the request runs on the Rx IO scheduler, and the result is delivered on the Android main
 * thread.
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

public class AvatarUpdater {
    public Observable<Object> updateAvatar(String avatar, long driverId, int version) {
        Map<String, String> paraMap = new HashMap<>();
        // The map is Map<String, String>, so the int version is turned into text first; version 3
        // is sent as "3".
        paraMap.put("version", String.valueOf(version));
        paraMap.put("id", String.valueOf(EmUtil.getPasId()));
        paraMap.put("avatar", avatar);
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .updateInfo(paraMap)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
