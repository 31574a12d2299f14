package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/*
 * Stand-in for the WeChat SDK (a share service, not served here).
 */
public interface IWXAPI {
    boolean sendReq(SendMessageToWX.Req req);

    /** Registering the app with WeChat fails too: WeChat is not installed. */
    default boolean registerApp(String appId) {
        return false;
    }
}
