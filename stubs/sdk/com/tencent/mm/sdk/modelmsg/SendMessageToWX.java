package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/*
 * Stand-in for the WeChat SDK (a share service, not served here): a request to send a message to
 * a chat (scene 0) or to Moments (scene 1).
 */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
