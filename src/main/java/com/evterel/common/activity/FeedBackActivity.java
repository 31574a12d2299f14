/*
 * Sends free-text feedback for the order given by the "orderId" extra. initViews refuses to set up
 * the screen without that extra. A text watcher keeps a live character count, and the submit
 * button blocks empty input before submitFeedback posts the order id and text. A successful reply
 * shows a toast and closes the screen.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedBackActivity extends RxBaseActivity {

    private TextView lengthText;
    private EditText contentEditText;
    private TextView submitButton;
    private long orderId;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.feedBackCtb);
        cusToolbar.setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setTitle("我要反馈");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        orderId = getIntent().getLongExtra("orderId", -1);
        // A missing extra leaves -1. The return skips all view wiring, so none of the listeners
        // below exist when the activity closes this way.
        if (orderId==-1) {
            ToastUtil.showMessage(this, "数据出现错误,请重试");
            finish();
            return;
        }
        lengthText = findViewById(R.id.feedBackTvLength);
        contentEditText = findViewById(R.id.feedBackEt);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. For example, 15 characters shows "15/200".
                lengthText.setText(s.length() + "/200");
            }
        });
        submitButton = findViewById(R.id.feedBackBt);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length input is rejected, so text made of spaces is still sent.
                if (TextUtils.isEmpty(contentEditText.getText())) {
                    ToastUtil.showMessage(FeedBackActivity.this, "请输入反馈内容");
                } else {
                    submitFeedback();
                }
            }
        });
    }

    private void submitFeedback() {
        // The call is subscribed on the io scheduler and delivered on the main thread.
        // ResponseMapper maps the reply before it reaches the listener, which handles only onNext.
        ApiClient.getInstance().createApi(AppConfig.apiUrl, CommonService.class)
                .submitData(orderId, contentEditText.getText().toString())
                .map(new ResponseMapper<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<>(this, true, false, new NoErrSubscriberListener<EmResult>() {
                    @Override
                    public void onNext(EmResult emResult) {
                        onSubmitSuccess(emResult);
                    }

                    // Uses FeedBackActivity.this because this code sits inside the anonymous
                    // listener. The toast is shown before the activity finishes.
                    private void onSubmitSuccess(EmResult emResult) {
                        ToastUtil.showMessage(FeedBackActivity.this, "反馈成功");
                        FeedBackActivity.this.finish();
                    }
                }));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
