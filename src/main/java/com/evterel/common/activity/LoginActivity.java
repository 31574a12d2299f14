/*
 * Handles the first login step: it checks that the region has a company, then passes an
 * 11-character phone number to IdentifyCodeActivity. A separate link opens the passenger login
 * service page in a web view.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;

/**
 * 登录页面
 */
public class LoginActivity extends RxBaseActivity {
  EditText phoneInput ;
  Button nextStepButton ;
  TextView serviceText ;

  @Override
  public int getLayoutId() {
    return R.layout.activity_common_login;
  }

  @Override
  public boolean isEnableSwipe() {
    return false;
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    phoneInput = findViewById(R.id.input_mobile_et);
    nextStepButton = findViewById(R.id.next_step_btn);
    serviceText = findViewById(R.id.service_tv);

    nextStepButton.setOnClickListener(this::onNextStepClicked);
    findViewById(R.id.service_tv).setOnClickListener(this::onServiceClicked);
  }

  /**
   * 下一步按钮点击
   */
  private void onNextStepClicked(View view) {
    // A company id of 0 means no service area here, so login is blocked before the phone number is
    // checked.
    if (EmUtil.getCompanyId() == 0)  {
      ToastUtil.showMessage(LoginActivity.this, "该地暂无服务区域,无法登录");
      return;
    }
    String phone = phoneInput.getText().toString();
    // Only the length is checked: exactly 11 characters, and the text must not be blank.
    if (!StringUtils.isBlank(phone) && phone.length() == 11) {
      Intent intent = new Intent(this, IdentifyCodeActivity.class);
      intent.putExtra("phone", phone);
      startActivity(intent);
    } else {
      ToastUtil.showMessage(this, "请输入11位电话号码");
    }
  }

  /**
   * 服务按钮点击，打开网页
   */
  private void onServiceClicked(View view) {
    WebActivity.goWebActivity(this, R.string.passengerLogin, "passengerLogin");
  }
}
