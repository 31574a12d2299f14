package com.alipay.sdk.app;

import android.app.Activity;

/*
 * Stand-in for the Alipay SDK (payment, not served here): Alipay is not installed, so every
 * payment ends unpaid, with Alipay's result text for a payment that failed.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Waits for Alipay's answer and returns it as "resultStatus={…};memo={…};result={…}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={未安装支付宝,订单未支付};result={}";
    }
}
