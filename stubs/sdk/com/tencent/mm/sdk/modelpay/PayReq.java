package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/*
 * Stand-in for the WeChat SDK (a pay service, not served here): a request to pay a prepaid order
 * that the merchant's server set up, with the fields that server hands the app.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
