package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK (share and pay services, not served here): what every request to
 * WeChat is.
 */
public abstract class BaseReq {
}
