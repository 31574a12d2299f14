package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/*
 * Stand-in for the WeChat SDK (a share service, not served here): a message to share.
 */
public class WXMediaMessage {
    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumb;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap bitmap) {
        this.thumb = bitmap;
    }
}
