/*
 * Shows the passenger's account and balance, offers the recharge amounts the backend lists, and
 * starts a WeChat or Alipay payment for the chosen amount. initViews first fills the screen from
 * the launching intent's extras, then asks RechargePresenter for the amounts and the balance; the
 * presenter answers through showPaySet and showPassengerMoney. A click posts the chosen channel
 * and amount to the backend and hands the returned parameters to the matching payment SDK. The
 * Alipay result comes back on the main thread through payResult.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.pay.Payer;
import com.evterel.component.result.PayResult;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.entity.RechargeConfig;
import com.evterel.personal.presenter.RechargePresenter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 余额充值: the account and its balance, the amounts the backend offers, and paying the chosen
 * amount by WeChat or Alipay. The balance grows only when the backend hears of the payment, so it
 * is fetched again after every attempt.
 */
public class BalanceRechargeActivity extends RxBaseActivity implements RechargeContract.View, Payer.OnAlipayListener {

    private TextView accountText;
    private TextView balanceText;
    private RadioGroup amountGroup;
    private RadioGroup channelGroup;
    private Button rechargeButton;

    /**
     * Created in initViews before any request, so every later use (click callbacks, payResult)
     * finds it set.
     */
    private RechargePresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_balance_recharge;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar toolbar = findViewById(R.id.recharge_ctb);
        toolbar.setTitle("余额充值").setLeftBack(v -> finish());

        accountText = findViewById(R.id.recharge_account);
        balanceText = findViewById(R.id.recharge_balance);
        amountGroup = findViewById(R.id.recharge_amounts);
        channelGroup = findViewById(R.id.recharge_channel);
        rechargeButton = findViewById(R.id.recharge_btn);

        // What the wallet last showed, until the backend answers.
        showAccount(getIntent().getStringExtra("name"), getIntent().getStringExtra("accountNum"));
        // A missing "money" extra reads as 0, so the balance shows zero until showPassengerMoney
        // replaces it.
        balanceText.setText(CommonUtil.d2s(getIntent().getDoubleExtra("money", 0), "0.00"));

        rechargeButton.setOnClickListener(this::onRechargeClick);

        // The presenter must exist before the two requests below; they are independent, and their
        // answers may arrive in either order.
        presenter = new RechargePresenter(this, this);
        presenter.rechargeConfigure();
        presenter.getPassengerMoney(EmUtil.getPasId());
    }

    private void showAccount(String name, String phone) {
        // A null part becomes empty, so the other part still shows: a null name with a phone of p
        // shows " p".
        accountText.setText((name == null ? "" : name) + " " + (phone == null ? "" : phone));
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void showPassengerMoney(MyMoneyBean bean) {
        // A null bean leaves the values taken from the intent on screen.
        if (bean != null) {
            showAccount(bean.passengerName, bean.passengerPhone);
            balanceText.setText(CommonUtil.d2s(bean.presentBalance, "0.00"));
        }
    }

    /**
     * One button per amount the backend offers, the first chosen.
     */
    @Override
    public void showPaySet(RechargeConfig config) {
        // Cleared first so that a second config replaces the buttons instead of adding to them.
        amountGroup.removeAllViews();
        // With no amounts the group stays empty, and a click then only shows the "choose an
        // amount" toast.
        if (config == null || config.data == null) return;
        for (Double amount : config.data) {
            RadioButton button = new RadioButton(this);
            // Buttons made in code have no id, and both check and getCheckedRadioButtonId work by
            // id, so each gets a fresh one.
            button.setId(View.generateViewId());
            // The Double kept here is what onRechargeClick unboxes as the amount to pay.
            button.setTag(amount);
            button.setText(CommonUtil.d2s(amount) + "元");
            amountGroup.addView(button);
        }
        if (amountGroup.getChildCount() > 0) {
            amountGroup.check(amountGroup.getChildAt(0).getId());
        }
    }

    private void onRechargeClick(View view) {
        // With nothing checked the id is -1 (View.NO_ID), and findViewById returns null for it,
        // which leads to the toast.
        View chosen = amountGroup.findViewById(amountGroup.getCheckedRadioButtonId());
        if (chosen == null) {
            ToastUtil.showMessage(this, "请选择充值金额");
            return;
        }
        double money = (Double) chosen.getTag();
        // Only the Alipay button picks Alipay; any other state, including no channel checked, goes
        // to WeChat.
        String channel = channelGroup.getCheckedRadioButtonId() == R.id.recharge_alipay
                ? "ALIPAY_PASSENGER_RECHARGE" : "WECHAT_PASSENGER_RECHARGE";
        // The request runs on the io scheduler and its answer is delivered on the main thread, so
        // the SDK calls and toasts below run there; the subscription is kept in rxManager with the
        // activity's others.
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .recharge(channel, money)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<>(this, true, false, new NoErrSubscriberListener<Map<String, String>>() {
                    @Override
                    public void onNext(Map<String, String> params) {
                        // Uses the channel captured at click time, not the group's current state,
                        // so a change while the request is pending has no effect.
                        if (channel.equals("ALIPAY_PASSENGER_RECHARGE")) {
                            startAliPay(params.get("ali_app_url"));
                        } else {
                            startWechatPay(params);
                        }
                    }
                })));
    }

    /**
     * Copies the seven WeChat fields from the backend's map into a PayReq and hands it to WeChat;
     * the balance is asked for straight after, without waiting for WeChat's answer.
     */
    private void startWechatPay(Map<String, String> params) {
        PayReq req = new PayReq();
        req.appId = params.get("wx_app_id");
        req.partnerId = params.get("wx_mch_id");
        req.prepayId = params.get("wx_pre_id");
        req.nonceStr = params.get("wx_app_nonce");
        req.timeStamp = params.get("wx_app_ts");
        req.packageValue = params.get("wx_app_pkg");
        req.sign = params.get("wx_app_sign");
        // The app id comes from the backend's map, not from local config.
        IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId, false);
        api.sendReq(req);
        presenter.getPassengerMoney(EmUtil.getPasId());
    }

    /**
     * PayTask.pay waits for Alipay, so it runs on its own thread; its result comes back to
     * payResult on the main thread.
     */
    private void startAliPay(String url) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The second argument true asks the Alipay SDK to show its own loading view while the
            // payment runs.
            String result = new PayTask(this).pay(url, true);
            // resultStatus is taken from the raw result string by PayResult and posted so
            // payResult runs on the main thread.
            main.post(() -> payResult(new PayResult(result).resultStatus));
        }).start();
    }

    /**
     * Also the Payer.OnAlipayListener callback; it runs after every Alipay attempt, whether it
     * succeeded or not.
     */
    @Override
    public void payResult(String resultCode) {
        // "9000" is Alipay's paid; anything else leaves the balance as it was.
        ToastUtil.showMessage(this, "9000".equals(resultCode) ? "充值成功" : "充值未完成");
        presenter.getPassengerMoney(EmUtil.getPasId());
    }
}
