/*
 * Shows the wallet screen: a balance display plus entry rows for fund flow, coupons and invoices,
 * and, when a preference enables it, balance top-up. initViews lays the custom toolbar under a
 * transparent status bar and wires the click targets to this activity. onResume asks
 * MyWalletPresenter for the passenger's money whenever a passenger id is known, and
 * showPassengerMoney displays the balance and caches phone, name and balance. The top-up button
 * passes those cached values to BalanceRechargeActivity, so they keep their defaults until the
 * presenter has answered.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.UIStatusBarHelper;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;
import com.evterel.personal.contract.MyWalletContract;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.presenter.MyWalletPresenter;

@Route(path = "/personal/MyWalletActivity")
public class MyWalletActivity extends RxBaseActivity implements View.OnClickListener, MyWalletContract.View {

    private LinearLayout moneyListLayout;
    private LinearLayout couponLayout;
    private LinearLayout invoiceLayout;
    private Button payButton;

    private TextView balanceText;
    private LinearLayout balanceLayout;

    private MyWalletPresenter presenter;

    /**
     * These three fields are filled only by showPassengerMoney. Until then they are null, null and
     * 0.0, and are sent that way to the top-up screen.
     */
    String passengerPhone;
    String passengerName;
    double balance;//余额

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_my_wallet;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // From Lollipop on, content is drawn behind the status bar and the bar is made
        // transparent. The toolbar margin below pushes the toolbar down by the status-bar height
        // to keep it visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        CusToolbar toolbar = findViewById(R.id.my_wallet_ctb);
        // The cast works only while the toolbar's parent in this layout is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(0, UIStatusBarHelper.getStatusbarHeight(this), 0, 0);
        // The left back action and the left icon both finish the activity. The right icon is
        // cleared.
        toolbar.setTitle("钱包").setLeftBack(this::onCloseClick)
                .setRightIcon((Drawable) null).setTitleColor(android.R.color.white)
                .setLeftIcon(R.mipmap.center_back_white, this::onBackClick);

        moneyListLayout = findViewById(R.id.my_w_money_lisi_ly);
        couponLayout = findViewById(R.id.my_w_coupon_ly);
        invoiceLayout = findViewById(R.id.my_w_fapiao_application_ly);
        payButton = findViewById(R.id.my_w_sure_pay_btn);
        balanceText = findViewById(R.id.p_balance);
        balanceLayout = findViewById(R.id.ll_money);

        moneyListLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        presenter = new MyWalletPresenter(this, this);
        // The SP_PAY_BALANCE preference, false by default, decides whether the top-up button and
        // the balance row are shown at all.
        boolean payBalance = XApp.getPreferences().getBoolean("SP_PAY_BALANCE", false);
        payButton.setVisibility(payBalance ? View.VISIBLE : View.GONE);
        balanceLayout.setVisibility(payBalance ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A passenger id of 0 skips the request. Otherwise the balance is fetched again on every
        // resume, including after returning from other screens.
        long passengerId = EmUtil.getPasId();
        if (passengerId != 0) {
            presenter.getPassengerMoney(passengerId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_w_money_lisi_ly) {//资金流水
            Intent intent = new Intent(this, MoneyListActivity.class);
            startActivity(intent);

        } else if (id == R.id.my_w_coupon_ly) {//我的优惠券
            Intent intent = new Intent(this, SelectCouponActivity.class);
            startActivity(intent);

        } else if (id == R.id.my_w_fapiao_application_ly) {//开具发票
            Intent intent = new Intent(this, InvoiceActivity.class);
            startActivity(intent);

        } else if (id == R.id.my_w_sure_pay_btn) {//余额充值
            Intent intent = new Intent(this, BalanceRechargeActivity.class);
            // Passes the cached name, the phone as accountNum, and the balance as a double.
            intent.putExtra("name", passengerName);
            intent.putExtra("accountNum", passengerPhone);
            intent.putExtra("money", balance);
            startActivity(intent);
        }
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void showPassengerMoney(MyMoneyBean bean) {
        // A null bean leaves both the display and the cached fields unchanged.
        if (bean != null) {
            balanceText.setText(CommonUtil.d2s(bean.presentBalance, "0.00"));

            passengerPhone = bean.passengerPhone;
            passengerName = bean.passengerName;
            balance = bean.presentBalance;
        }
    }
}
