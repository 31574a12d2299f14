/*
 * Shows an image captcha keyed by a fresh random string and sends the SMS login code once the
 * captcha is typed. On success the string is saved in preferences and returned to the caller with
 * RESULT_OK. On failure a new captcha is loaded and the input is cleared for another try.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CodeInput;

import kotlin.Unit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageCodeActivity extends RxBaseActivity {

    private String phone;

    /**
     * Ties the shown captcha image to the later SMS request. It is regenerated on every load, so
     * the two always use the same value.
     */
    private String randomString;

    ImageView captchaImage;
    TextView refreshCodeText;
    CodeInput codeInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_image_code;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        phone = getIntent().getStringExtra("phone");
        captchaImage = findViewById(R.id.image_code_iv);
        refreshCodeText = findViewById(R.id.common_refresh_code);
        codeInput = findViewById(R.id.input_code);

        loadCaptcha();
        refreshCodeText.setOnClickListener(this::onRefreshClicked);
        codeInput.setOnCodeListener(this::onCodeInputComplete);
    }

    /**
     * 刷新验证码
     */
    private void onRefreshClicked(View view) {
        loadCaptcha();
    }

    /**
     * 验证码输入完成，向后台发送验证码
     */
    private Unit onCodeInputComplete(String input) {
        sendSmsCode(input);
        // The code listener is a Kotlin function type, so Unit.INSTANCE must be returned.
        return Unit.INSTANCE;
    }
    /**
     * 加载图形验证码
     */
    private void loadCaptcha() {
        // A new 16-character string gives each captcha a distinct URL, so the disk cache never
        // serves an old image for a new key.
        randomString = EmUtil.getRandomString(16);
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.image_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this)
                .load(AppConfig.HOST + "api/v1/system/captcha/code/" + randomString)
                .apply(options)
                .into(captchaImage);
    }

    private void sendSmsCode(String input) {
        Observable observable = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .sendSms(input,phone,randomString,"PASSENGER_LOGIN_CODE","1")
                .compose(new ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, true, false, new HaveErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object t) {
                ToastUtil.showMessage(ImageCodeActivity.this,"验证码已发送，请注意查收");
                Log.e("ImageCodeActivity", "onNext");

                // Saves the string under the "aes_password" preference before returning it to
                // IdentifyCodeActivity as "randomStr".
                XApp.getEditor().putString("aes_password", randomString).apply();

                Intent intent = new Intent();
                intent.putExtra("randomStr", randomString);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int errId) {
                // The failed captcha is replaced, because its key has been used. The input is
                // cleared, and focus is requested again after 300 ms.
                loadCaptcha();
                codeInput.setCode("");
                codeInput.postDelayed(this::focusCodeInput, 300);
            }

            private void focusCodeInput() {
                codeInput.requestInputFocus();
            }
        })));

    }
}
