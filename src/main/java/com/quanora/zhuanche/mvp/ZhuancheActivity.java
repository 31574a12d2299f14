/*
 * Hosts a single ZhuancheFragment and forwards to it what arrives at the activity level. initViews
 * hands the order string from the intent to the fragment as an argument. After that, location
 * updates, order status pushes, pause and resume, and back presses are all passed to the fragment.
 * The activity registers with LocReceiver and MessageReceiver in onStart and removes itself in
 * onStop, so updates reach the fragment only between those calls. setToolbarAction switches the
 * toolbar's right-hand action between a no-op and the security dialog.
 */
package com.quanora.zhuanche.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;
import cn.brarotia.hf.securitycenter.dialog.TripShareDialog;
import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.quanora.zhuanche.R;

/**
 * Registered with ARouter under this path so other modules can open the screen by path.
 */
@Route(path = "/zhuanche/ZhuancheActivity")
public class ZhuancheActivity extends RxBaseActivity implements LocObserver, OrderChangeObserver {

    private CusToolbar toolbar;

    private ZhuancheFragment fragment;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {

        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fragment = new ZhuancheFragment();
        // The order arrives as a string extra and is passed on unchanged; a missing extra puts
        // null into the bundle.
        String orderStr = getIntent().getStringExtra("zhuancheOrder");
        Bundle bundle = new Bundle();
        bundle.putString("zhuancheOrder", orderStr);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.zhuanche_fl, fragment).commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zhuanche_layout;
    }

    /**
     * true gives the right-hand text a handler that does nothing; false makes it open the security
     * dialog.
     */
    public void setToolbarAction(boolean flag) {
        if (flag) {
            toolbar.setRightText("", ZhuancheActivity::onBackClick);
        } else {
            toolbar.setRightText("", this::showSecurityDialog);
        }
    }
    private void showSecurityDialog(View view) {
        // Without a current order from the fragment there is no snapshot to build, so the click is
        // ignored.
        if (getOrder() == null) {
            return;
        }
       String clientSecret = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String accessToken = XApp.getPreferences().getString("sp_token", "");
        SecOrderInfo secOrderInfo = new SecOrderInfo();
        secOrderInfo.driverId = getOrder().driverId;
        secOrderInfo.driverName = getOrder().driverNickName;
        secOrderInfo.star = getOrder().getDriverStar();
        secOrderInfo.brand = getOrder().vehicleVo.brand;
        secOrderInfo.model = getOrder().vehicleVo.model;
        secOrderInfo.vehicleColor = getOrder().vehicleVo.vehicleColor;
        secOrderInfo.vehicleNo = getOrder().vehicleVo.vehicleNo;
        secOrderInfo.portraitPath = getOrder().getDriverPhoto();
        secOrderInfo.photo = getOrder().vehicleVo.photo;
        secOrderInfo.driverPhone = getOrder().driverPhone;
        secOrderInfo.appointTime = getOrder().bookTime;
        //出发地点
        secOrderInfo.appointAddress = getOrder().getStartAddr();
        //目的地址
        secOrderInfo.endAddress = getOrder().getEndAddr();
        //网约车服务单号
        secOrderInfo.orderNo = getOrder().orderNo;

        secOrderInfo.serviceType = getOrder().serviceType;
        secOrderInfo.status = getOrder().status;
        secOrderInfo.orderId = getOrder().orderId;
        // Builds SecurityDialog with the order snapshot, passenger details and last known
        // location, then shows a TripShareDialog.
        new SecurityDialog(this, EmUtil.getPasId(), AppConfig.SECURITY_HOST,
                clientSecret, accessToken, this.getOrder().orderId , secOrderInfo,
                XApp.getPreferences().getString("passenger_phone",""),
                EmUtil.getLastLoc().address,
                EmUtil.getLastLoc().latitude,
                EmUtil.getLastLoc().longitude,
                AppConfig.SECURITY_APP_KEY,
                AppConfig.SECURITY_APP_SECRET,
                XApp.getPreferences().getString("passenger_name",""), AppConfig.APP_KEY, AppConfig.APP_SECRET);
        TripShareDialog tripShareDialog = new TripShareDialog(this);

        tripShareDialog.show();
    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        // The title is replaced only when the intent carries a non-empty title extra; otherwise
        // the layout's title stays.
        if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title")) ){
            toolbar.setTitle(getIntent().getStringExtra("title"));
        }
        // The back icon goes through clickBack, the same path as the system back key.
        toolbar.setLeftIcon(R.mipmap.center_back_black,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * No-op handler used when setToolbarAction is called with true.
     */
    private static void onBackClick(View view) {

    }

    @Override
    public void onDriverLocChange(long driverId, double latitude, double longitude, float altitude, String adcode) {

    }

    public ZhuancheOrder getOrder() {
        // Returns null until initViews has created the fragment; after that it returns whatever
        // order the fragment currently holds.
        if (fragment == null) {
            return null;
        }
        return fragment.getCurrentOrder();
    }

    public void clickBack() {
        // Back is handled by clicking the fragment's empty view, so that view's listener decides
        // what happens.
        fragment.getEmptyView().performClick();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the system back key never finishes the activity by itself.
        clickBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // endLoad and lazyLoad are paired with onPause and onResume, so the fragment's loading
        // follows the activity's foreground state.
        if (fragment != null)
            fragment.endLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null)
            fragment.lazyLoad();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observers added here are removed in onStop.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void receiveLoc(EmLoc emLoc) {
        if (fragment != null)
            fragment.receiveLoc(emLoc);

    }


    @Override
    public void onOrderStatusChange(long orderId, int status, String money) {
        if (fragment != null) {
            fragment.onOrderStatusChange(orderId, status, money);
        }
    }


}
