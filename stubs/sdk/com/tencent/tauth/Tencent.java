package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/*
 * Stand-in for the QQ SDK (a share service, not served here): QQ is not installed, so every share
 * ends in onError with that message and nothing is shared.
 */
public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "未安装QQ", params.getString("targetUrl")));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "未安装QQ", params.getString("targetUrl")));
    }
}
