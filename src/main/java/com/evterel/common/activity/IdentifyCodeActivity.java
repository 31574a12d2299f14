/*
 * Runs the second login step: the user fetches an SMS code, then the phone and code are submitted.
 * "Get code" opens ImageCodeActivity for a result. A successful result stores the returned random
 * string, which login requires, and starts a 60-second countdown on the button. Login first asks
 * the server whether the account is already signed in. If not, requestLogin signs in, saves the
 * user in preferences, fetches the enabled pay types, stores them and opens the main screen.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.CommonHelper;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.PayType;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.Consumer;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ApiException;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MacUtils;
import com.evterel.component.utils.MobileInfoUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MsgDialog;

import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 验证码页面
 */
public class IdentifyCodeActivity extends RxBaseActivity {

  /**
   * Views and the phone number are filled in initViews. The phone comes from the "phone" intent
   * extra set by LoginActivity.
   */
  TextView mobileText;
  EditText identifyCodeInput;
  TextView getCodeText;
  Button loginButton;
  String phone;

  private String identifyCode;

  private MsgDialog reloginDialog;
  /**
   * Set while the login response is being saved, and passed to the main screen when it is present.
   */
  private RecordResource recordResource;

  private Timer     countdownTimer;
  private TimerTask countdownTask;

  private int countdownSeconds;

  /**
   * Empty until ImageCodeActivity returns one. While it is blank, submitLogin refuses to log in.
   */
  String   randomString = "";

  @Override
  public int getLayoutId() {
    return R.layout.activity_common_identify_code;
  }

  @Override
  public boolean isEnableSwipe() {
    return false;
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    phone = getIntent().getStringExtra("phone");
    mobileText = findViewById(R.id.mobile_tv);
    identifyCodeInput = findViewById(R.id.identify_code_et);
    getCodeText = findViewById(R.id.get_identify_code_tv);
    loginButton = findViewById(R.id.login_btn);

    mobileText.setText(phone);
    getCodeText.setOnClickListener(this::onGetCodeClicked);
    loginButton.setOnClickListener(this::onLoginClicked);
  }

  /**
   * 获取验证码
   */
  private void onGetCodeClicked(View view){
    // Cleared first, so a code from an earlier request can't be used while a new one is pending.
    randomString = "";
    Intent intent = new Intent(this, ImageCodeActivity.class);
    intent.putExtra("phone", phone);
    startActivityForResult(intent, 1011);
  }

  /**
   * 登录点击
   */
  private void onLoginClicked(View view) {
    submitLogin();
  }

  /**
   * 提交登录信息
   */
  private void submitLogin() {
    if (StringUtils.isBlank(randomString)) {
      ToastUtil.showMessage(this, "请先获取验证码");
      return;
    }

    identifyCode = identifyCodeInput.getText().toString();
    if (StringUtils.isBlank(identifyCode)) {
      ToastUtil.showMessage(this, "请输入验证码");
      return;
    }

    // Checks whether the account is already logged in. If it is, the dialog is shown and this
    // chain ends with an error that shows no message instead of logging in. The dialog's confirm
    // button starts the login on its own.
    Observable<PayType> loginCheck = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
        .getIsLogin(1, this.phone)
        .compose(new ResponseTransformer<Boolean>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(isLogin -> {
          if (isLogin) {
            showReloginDialog();
            return Observable.error(new ApiException(""));
          } else {
            return requestLogin();
          }
        });

    // Sends both paths to the same subscriber. A successful login ends in savePayConfig, and the
    // already-logged-in path ends in the error raised above.
    subscribePayType(loginCheck);
  }

  /**
   * 订阅获取支付方式
   */
  private void subscribePayType(Observable<PayType> payTypeObservable) {
    rxManager.add(payTypeObservable
        .subscribe(new ProgressSubscriber<>(this, true, false,
            this::savePayConfig))
    );
  }

  /**
   * 将网络获取的数据存储到本地
   */
  private void savePayConfig(PayType payType) {
    // Stores the three pay-method flags, then leaves for the main screen. This is reached only
    // after a successful login.
    XApp.getEditor().putBoolean("SP_PAY_ZFB", payType.aliPay)
        .putBoolean("SP_PAY_WX", payType.weChat)
        .putBoolean("SP_PAY_BALANCE", payType.balance)
        .apply();

    gotoMainActivity();
  }

  //登录请求
  @NonNull
  public Observable<PayType> requestLogin() {
    // Logs in with the phone, the code and the random string, plus device identifiers and the last
    // location. On an IO thread it saves the returned user, then chains the pay-type request. Only
    // that request's result reaches the main thread. Because saveConsumer runs before the chain
    // emits, recordResource is set before gotoMainActivity reads it.
    return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
        .login(
            "channel",
            phone,
            identifyCode,
            this.randomString,
            randomString,
            MacUtils.getMobileMAC(this),
            MobileInfoUtil.getIMEI(this),
            MobileInfoUtil.getIMSI(this),
            EmUtil.getLastLoc().longitude,
            EmUtil.getLastLoc().latitude,
            Build.MODEL, EmUtil.getLastLoc().city
        )
        .compose(new ResponseTransformer<Consumer>())
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .doOnNext((Action1<Consumer>) this::saveConsumer)//保存信息到本地
        .observeOn(Schedulers.io())
        .flatMap(IdentifyCodeActivity::fetchPayType)//请求支付方式
        .compose(new ResponseTransformer())
        .observeOn(AndroidSchedulers.mainThread())
        ;
  }

  /**
   * 保存登录信息
   */
  private void saveConsumer(Consumer consumer) {
    // Keeps the login record so gotoMainActivity can forward it.
    recordResource = consumer.recordResourceVo;

    // The user id is stored under the "driverId" key, together with the login flag, token, name
    // and phone.
    XApp.getEditor().putLong("driverId", consumer.id)
        .putBoolean("isLogin", true)
        .putString("sp_token", consumer.token)

        .putString("passenger_name", consumer.name)
        .putString("passenger_phone", consumer.phone)
        .apply();
  }

  /**
   * 从网络获取支付方式
   */
  private static Observable fetchPayType(Consumer consumer) {
    return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
        .getPayType();
  }

  /**
   * 弹出是否重新登录的dialog
   */
  private void showReloginDialog() {
    reloginDialog = new MsgDialog.Builder(this)
        .setTitle("系统提示")
        .setMessage("当前账号已经登录,是否继续登录?")
        .setPositiveButton("确定", new MsgDialog.OnClickListener() {
          @Override
          public void onClick() {
            reloginDialog.dismissDialog();
            // Confirming calls requestLogin directly and skips the already-logged-in check.
            subscribePayType(requestLogin());
          }
        })
        .setNegativeButton("取消", new MsgDialog.OnClickListener() {
          @Override
          public void onClick() {
            reloginDialog.dismissDialog();
          }
        })
        .create()
        .cancelable(false);
    reloginDialog.showDialog();
  }

  /**
   * 登录成功进入首页
   */
  private void gotoMainActivity() {
    Intent intent = new Intent(this, CommonHelper.getMainActivityClass());
    if (recordResource != null) {
      intent.putExtra("recordResource", recordResource);
    }
    // CLEAR_TOP plus finish removes the login screens from the back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Reacts only to an OK result from the code screen (request 1011). The returned string becomes
    // the one login requires.
    if (resultCode == RESULT_OK && requestCode == 1011) {
      randomString = data.getStringExtra("randomStr");
      startCountdown();
    }
  }

  /**
   * 开始倒计时
   */
  private void startCountdown() {
    // Any running countdown is stopped first, so a repeated request never leaves two timers
    // updating the label.
    stopCountdown();
    countdownSeconds = 60;
    countdownTimer = new Timer();
    countdownTask = new TimerTask() {
      @Override
      public void run() {
        if (countdownSeconds > 0) {
          countdownSeconds--;
          runOnUiThread(this::showCountdown);
        } else {
          stopCountdown();
          runOnUiThread(this::resetGetCodeText);
        }
      }

      private void showCountdown() {
        getCodeText.setClickable(false);
        getCodeText.setText(countdownSeconds + " s");
      }

      private void resetGetCodeText() {
        getCodeText.setText("获取验证码");
        getCodeText.setClickable(true);
      }
    };
    // The first tick runs at once and shows "59 s". Each later second counts down by one. The tick
    // after 0 stops the timer and restores the clickable label, about 60 seconds in all.
    countdownTimer.schedule(countdownTask, 0, 1000);
  }

  @Override
  protected void onDestroy() {
    // Stopped before destruction so no tick posts work to views that are gone.
    stopCountdown();
    super.onDestroy();
  }

  /**
   * 停止倒计时
   */
  private void stopCountdown() {
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
    if (countdownTask != null) {
      countdownTask.cancel();
      countdownTask = null;
    }
  }
}
