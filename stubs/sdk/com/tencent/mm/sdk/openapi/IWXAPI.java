package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/*
 * Stand-in for the WeChat SDK (share and pay services, not served here).
 */
public interface IWXAPI {
    boolean sendReq(BaseReq req);

    /** Registering the app with WeChat fails too: WeChat is not installed. */
    default boolean registerApp(String appId) {
        return false;
    }
}
