package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/*
 * Stand-in for the WeChat SDK (share and pay services, not served here).
 */
public interface IWXAPI {
    boolean sendReq(BaseReq req);
}
