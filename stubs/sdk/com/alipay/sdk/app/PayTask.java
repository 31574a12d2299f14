package com.alipay.sdk.app;

import android.app.Activity;

/*
 * Stand-in for Alipay's pay SDK (a pay service, not served here): neither the Alipay app nor its
 * payment page can be reached, so every payment ends unpaid. Like the SDK's, pay blocks its
 * thread and answers in "key={value};" form; the status is never "9000" (paid).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={未安装支付宝,支付未完成};result={}";
    }
}
