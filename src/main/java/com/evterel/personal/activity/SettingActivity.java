/*
 * Settings screen that shows the app version and the company service phone, opens the about-us and
 * service-agreement web pages, dials the service number, leads to real-name confirmation and logs
 * the passenger out. Each onResume asks IdentityConfirmYesOrNotPresenter for passenger info.
 * showPassengerInfo turns the real-name status into the confirmStatus string, which the confirm
 * row passes on to TrueNameConfirmActivity. Logout goes through a confirmation dialog, then a
 * goLogOut request whose delivered response leads to EmUtil.employLogout on the main thread.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.AppConfig;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.result.EmResult;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MsgDialog;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;
import com.evterel.personal.presenter.IdentityConfirmYesOrNotPresenter;

import rx.android.schedulers.AndroidSchedulers;

@Route(path = "/personal/SettingActivity")
public class SettingActivity extends RxBaseActivity implements IdentityConfirmYesOrNotContract.IdentityConfirmView {

    LinearLayout aboutUsLayout;
    LinearLayout serviceAgreementLayout;
    LinearLayout serviceCallLayout;
    LinearLayout confirmLayout;
    TextView     logoutText;
    private IdentityConfirmYesOrNotPresenter presenter;
    /**
     * Null until the first showPassengerInfo call arrives, so a tap on the confirm row before then
     * passes a null confirmYorN extra.
     */
    private String   confirmStatus;
    private TextView versionText;//当前版本号

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_setting;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_tv);
        title.setText("更多");
        ImageView back = (ImageView) toolbar.findViewById(R.id.icon_iv);
        aboutUsLayout = (LinearLayout) findViewById(R.id.about_us_ly);
        serviceAgreementLayout = (LinearLayout) findViewById(R.id.service_aggrement_ly);
        serviceCallLayout = (LinearLayout) findViewById(R.id.service_call_ly);
        confirmLayout = (LinearLayout) findViewById(R.id.confirm_ly);
        versionText = (TextView) findViewById(R.id.version);
        versionText.setText("当前版本: " + AppConfig.versionName);

        TextView serviceCallText = (TextView) findViewById(R.id.service_call_tv);
        // The phone number is shown only when company info exists and its telephone is non-empty;
        // otherwise the view keeps its layout text.
        if (EmUtil.getCompanyInfo() != null && !TextUtils.isEmpty(EmUtil.getCompanyInfo().telephone)) {
            serviceCallText.setText(EmUtil.getCompanyInfo().telephone);
        }
        logoutText = (TextView) findViewById(R.id.login_out);
        // Created before the listeners are set; its first request is made in onResume.
        presenter = new IdentityConfirmYesOrNotPresenter(this, this);
        back.setOnClickListener(this::onBackClick);
        aboutUsLayout.setOnClickListener(this::onAboutUsClick);
        serviceAgreementLayout.setOnClickListener(this::onServiceAgreementClick);
        serviceCallLayout.setOnClickListener(this::onServiceCallClick);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, TrueNameConfirmActivity.class);
                // Passes the last known status string, which is refreshed each time this screen
                // resumes.
                intent.putExtra("confirmYorN", confirmStatus);
                startActivity(intent);
            }
        });
        logoutText.setOnClickListener(this::onLogoutClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAboutUsClick(View view) {
        WebActivity.goWebActivity(this, R.string.passengetAboutUs, "passengerAboutUs");
    }

    private void onServiceAgreementClick(View view) {
        WebActivity.goWebActivity(this, R.string.passengerService, "passengerService");
    }

    private void onServiceCallClick(View view) {
        // Repeats the check from initViews at tap time, so a missing company or an empty telephone
        // shows a toast instead of dialing.
        if (!(EmUtil.getCompanyInfo() != null && !TextUtils.isEmpty(EmUtil.getCompanyInfo().telephone))) {
            ToastUtil.showMessage(this, "电话号码为空");
        } else {
            PhoneUtil.call(this, EmUtil.getCompanyInfo().telephone);
        }
    }

    private void onLogoutClick(View view) {
        // Nothing is requested until the user confirms; only the positive button leads to logout.
        new MsgDialog.Builder(this)
                .setMessage("确定注销登录吗？")
                .setPositiveButton("确定", this::logout)
                .setNegativeButton("取消", () -> onCancelLogout())
                .create().showDialog();

    }

    private void logout() {
        // The request runs on the io scheduler and is delivered on the main thread, so
        // employLogout is called on the main thread.
        ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .goLogOut()
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(this, true, false, new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        // Local logout happens only through onNext; if the stream errors, onNext
                        // is not called and employLogout is not reached.
                        onLogoutResult((EmResult) o);
                    }

                    public void onLogoutResult(EmResult emResult) {
                        // The EmResult content is not inspected, so any delivered response leads
                        // to employLogout.
                        EmUtil.employLogout(SettingActivity.this);
                    }
                }));
    }

    private static void onCancelLogout() {

    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from TrueNameConfirmActivity refreshes confirmStatus.
        presenter.getPassengerInfo(EmUtil.getPasId());
    }

    @Override
    public void showPassengerInfo(PassengerInfoResult passengerInfoResult) {
        // realNameStatus 1 maps to "noConfirm"; every other value, such as 2, maps to "isConfirm".
        if (passengerInfoResult.realNameStatus == 1) {
            confirmStatus = "noConfirm";
        } else {
            confirmStatus = "isConfirm";
        }
    }

    @Override
    public RxManager getManager() {
        return rxManager;
    }
}
