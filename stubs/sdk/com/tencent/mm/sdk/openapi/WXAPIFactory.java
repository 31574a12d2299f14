package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.widget.Toast;

/*
 * Stand-in for the WeChat SDK (share and pay services, not served here): WeChat is not installed,
 * so every request is refused with that message: nothing is shared and nothing is paid.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext();
        return req -> {
            Toast.makeText(app, "未安装微信", Toast.LENGTH_SHORT).show();
            return false;
        };
    }
}
