/*
 * Base activity that runs order payment through a bottom dialog with WeChat, Alipay and balance
 * options. Tapping an option sends payOrder on an IO thread and handles the reply on the main
 * thread. WeChat results come back as a WxPayEvent on EventBus, Alipay results come back through a
 * background thread and the handler, and balance payment succeeds as soon as the request does.
 * Every path ends in the onPaySuccess or onPayFailed hook, which subclasses override. The orderId
 * field is set by showPayDialog and read by those later callbacks.
 */
package com.evterel.common.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.result.PayResult;
import com.evterel.component.utils.Log;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付基础类
 */

public class PayBaseActivity extends RxBaseActivity {

    /**
     * Kept so that a second showPayDialog call is ignored while this dialog is visible, and so the
     * cancel button can cancel it.
     */
    protected Dialog payDialog;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registering here lets wxPayResult receive WxPayEvent posts; it must stay paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops WeChat results from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The WeChat and Alipay result callbacks read this field rather than a captured id, so they
     * report whichever order showPayDialog last received.
     */
    private long orderId;

    public void showPayDialog(long orderId, double money) {
        // Stored before the visibility check, so even an early return while the dialog is showing
        // changes the order that later results report.
        this.orderId = orderId;
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }

        payDialog = new Dialog(this, R.style.PayBottomDialog);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pay_bottom_dialog, null);

        View weChatPayTv = view.findViewById(R.id.wechat_pay_tv);
        View aliPayTv = view.findViewById(R.id.alipay_pay_tv);
        View yuePayTv = view.findViewById(R.id.yue_pay_tv);

        // Each channel flag defaults to true when the preference is absent, so an option is hidden
        // only when its flag is explicitly false.
        boolean wxPay = XApp.getPreferences().getBoolean("SP_PAY_WX", true);
        if(!wxPay){
            weChatPayTv.setVisibility(View.GONE);
        }

        boolean zfbPay = XApp.getPreferences().getBoolean("SP_PAY_ZFB", true);
        if(!zfbPay){
            aliPayTv.setVisibility(View.GONE);
        }

        boolean banlancePay = XApp.getPreferences().getBoolean("SP_PAY_BALANCE", true);
        if(!banlancePay){
            yuePayTv.setVisibility(View.GONE);
        }

        // These lambdas capture the orderId parameter, so the request uses the id from the call
        // that built this dialog.
        weChatPayTv.setOnClickListener(v -> onWechatPayClick(orderId, v));
        aliPayTv.setOnClickListener(v -> onAliPayClick(orderId, v));
        yuePayTv.setOnClickListener(v -> onBalancePayClick(orderId, v));
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClick(v));

        TextView payMoneyTv = (TextView) view.findViewById(R.id.money);
        // The pattern always gives two decimals: 12.5 shows as ¥12.50 and 3 shows as ¥3.00.
        DecimalFormat df = new DecimalFormat("0.00");
        payMoneyTv.setText("¥" + df.format(money));

        payDialog.setContentView(view);

        Window dialogWindow = payDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes unspecified specs, so the window height becomes the content's
        // natural height while the width fills the screen.
        view.measure(0, 0);
        lp.height = view.getMeasuredHeight();

        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);

        // An outside tap cancels the dialog, and so does the cancel button through cancel(); both
        // reach onPayFailed through the cancel listener.
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPayFailed(orderId);
            }
        });
        payDialog.show();
    }

    private void onWechatPayClick(long orderId, View view) {
        requestPay(orderId,"CHANNEL_APP_WECHAT");
    }

    private void onAliPayClick(long orderId, View view) {
        requestPay(orderId,"CHANNEL_APP_ALI");
    }

    private void onBalancePayClick(long orderId, View view) {
        requestPay(orderId,"PAY_PASSENGER_BALANCE");
    }

    private void onCancelClick(View view) {
        payDialog.cancel();
    }

    /**
     * Empty hook for subclasses. It is called on dialog cancel, request error, a JSON error, a
     * missing WeChat field, and a failed WeChat or Alipay result.
     */
    protected void onPayFailed(long orderId) {
    }

    /**
     * Empty hook. Balance payment calls it as soon as the request succeeds; WeChat and Alipay call
     * it only after their own result arrives.
     */
    protected void onPaySuccess(long orderId) {

    }

    /**
     * 按渠道请求支付订单
     */
    private void requestPay(long orderId, String channel) {
        // The empty third argument goes with every channel; ResponseTransformer unwraps the reply
        // before it reaches onNext.
        Observable<Object> observable = ApiClient.getInstance()
                .createApi(AppConfig.COMMON_URL, CommonService.class)
                .payOrder(channel,orderId,"")
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        rxManager.add(observable.subscribe(new ProgressSubscriber(this, true, false, new HaveErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object obj) {
                JSONObject jsonObject;
                try {
                    // A null payload becomes an empty Object, so Gson yields "{}" and the JSON
                    // parse succeeds; the balance branch then still reports success.
                    if (obj == null) {
                        obj = new Object();
                    }

                    // Converting through Gson into a JSONObject lets fields be read by key
                    // whatever the payload's runtime type.
                    String json = new Gson().toJson(obj);
                    jsonObject = new JSONObject(json);

                    if (channel.equals("CHANNEL_APP_WECHAT")) {
                        startWechatPay(jsonObject);
                    } else if(channel.equals("CHANNEL_APP_ALI")) {
                        // optString gives an empty string when the key is missing, so Alipay is
                        // started with it rather than throwing.
                        startAliPay(jsonObject.optString("ali_app_url"));
                    } else {
                        // Reached by any channel other than the two above, here only the balance
                        // channel; the successful response itself counts as payment.
                        Log.e("PayBaseActivity", "onS");
                        onPaySuccess(orderId);
                    }

                } catch (JSONException e) {
                    Log.e("PayBaseActivity", "onF");
                    onPayFailed(orderId);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code) {
                onPayFailed(orderId);
            }
        })));
    }

    /**
     * 微信结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(WxPayEvent event) {
        if (event.isSuc()) {
            onPaySuccess(orderId);
        } else {
            onPayFailed(orderId);
            Log.e("wxPayResult", "微信支付失败");
        }
    }

    /**
     * 拉起微信支付
     */
    private void startWechatPay(JSONObject json) {
        try {
            PayReq req = new PayReq();
            // getString throws when any key is missing, so the catch reports failure and no
            // request is sent to WeChat.
            req.appId = json.getString("wx_app_id");
            req.partnerId = json.getString("wx_mch_id");
            req.prepayId = json.getString("wx_pre_id");
            req.nonceStr = json.getString("wx_app_nonce");
            req.timeStamp = json.getString("wx_app_ts");
            req.packageValue = json.getString("wx_app_pkg");
            req.sign = json.getString("wx_app_sign");
            req.extData = "app data"; // optional
            Log.e("wxPay", "正常调起支付");
            // sendReq only hands the request over; the outcome arrives later through wxPayResult.
            IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId);
            api.sendReq(req);
        } catch (JSONException e) {
            onPayFailed(orderId);
            e.printStackTrace();
        }
    }

    /**
     * 拉起支付宝支付
     */
    private void startAliPay(final String url) {
        // PayTask.pay returns its result string synchronously, so it runs on a new thread and
        // passes the string to the handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayBaseActivity.this);
                String result = alipay.pay(url, true);

                Message msg = new Message();
                // The handler acts only on what == 0.
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * Created during activity construction, so the handler runs on the main thread, where it can
     * show Toasts and call the hooks.
     */
    Handler handler = new Handler(msg -> {
        if (msg.what == 0) {
            PayResult payResult = new PayResult((String) msg.obj);
            // Only the status "9000" counts as success; every other status goes to onPayFailed.
            if (payResult.resultStatus.equals("9000")) {//支付成功
                Toast.makeText(PayBaseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                onPaySuccess(orderId);
            } else {
                onPayFailed(orderId);
                Toast.makeText(PayBaseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    });
}
