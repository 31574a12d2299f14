/*
 * Shows a carpool order on a map with a bottom control panel, starting from an order passed as
 * JSON in the launching intent. initViews parses that order, clears its notification and hands the
 * map, this view and the order to FlowMapPresenter, which then calls back through the
 * FlowContract.View methods. The first showOrder call creates RunningFragment, wires it to the
 * shared bridge and shows it. Each later call refreshes the fragment and the title, and opens the
 * evaluation screen on a change into status 30. Lifecycle callbacks are forwarded to both MapView
 * and the presenter.
 */
package com.garvoza.pinche.mvp.pinche;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.maps.MapView;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.pinche.R;
import com.garvoza.pinche.mvp.ActFragmentBridge;
import com.garvoza.pinche.mvp.RunningFragment;

/**
 * Registered under this ARouter path so other modules can open the screen by path instead of by
 * class.
 */
@Route(path = "/pinche/PincheActivity")
public class FlowActivity extends RxBaseActivity implements FlowContract.View {

    MapView                  mapView;
    FrameLayout              bottomFragmentContainer;
    CusToolbar toolbar;

    FlowMapPresenter mapPresenter;
    /**
     * Created on the first showOrder call and reused after that, so the bridge is set only once.
     */
    RunningFragment  runningFragment;
    /**
     * Compared by identity in switchFragment to skip switching to the fragment already shown.
     */
    Fragment         currentFragment;

    private CommonDialog dialog;

    /**
     * Starts as the order from the intent; showOrder compares against it to detect status changes,
     * and cancelOrder reads its id.
     */
    PincheOrder pincheOrder;

    @Override
    public RxManager getRxManager() {
        // Exposes the RxManager inherited from RxBaseActivity through the View contract.
        return rxManager;
    }

    @Override
    public void showOrder(PincheOrder pincheOrder) {

        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(fragmentBridge);
            switchFragment(runningFragment);
        }

        runningFragment.showOrder(pincheOrder);
        setTitle(pincheOrder);

        // The previous status must differ, so repeated updates that stay at 30 open EvaActivity
        // only once; for example 25 then 30 starts it, and a following 30 does not.
        if (this.pincheOrder != null && pincheOrder.status == 30 && this.pincheOrder.status != pincheOrder.status) {//到达目的地
            Intent intent = new Intent(this, EvaActivity.class);
            intent.putExtra("orderId", pincheOrder.orderId);
            intent.putExtra("driverPhoto", pincheOrder.driverPhoto);
            intent.putExtra("driverName", pincheOrder.driverNickName);
            startActivity(intent);
        }

        // Stored only after the comparison above, otherwise the previous status would already be
        // overwritten.
        this.pincheOrder = pincheOrder;
    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void setTitle(PincheOrder pincheOrder) {
        // Looks the toolbar up if initToolBar has not set it yet.
        if (toolbar == null) {
            toolbar = findViewById(R.id.cus_toolbar);
        }
        // Statuses 5 and 10, and 15 and 20, share a title; a status not listed here leaves the
        // current title as it is.
        if (pincheOrder.status == 1) {
            toolbar.setTitle("未支付");
        } else if (pincheOrder.status == 5) {
            toolbar.setTitle("行程未开始");
        } else if (pincheOrder.status == 10) {
            toolbar.setTitle("行程未开始");
        } else if (pincheOrder.status == 15) {
            toolbar.setTitle("等待上车");
        } else if (pincheOrder.status == 20) {
            toolbar.setTitle("等待上车");
        } else if (pincheOrder.status == 25) {
            toolbar.setTitle("行程中");
        } else if (pincheOrder.status == 30) {
            toolbar.setTitle("已到达");
        } else if(pincheOrder.status == 40){
            // Statuses 40, 45 and 55 also clear the toolbar's right-side text.
            toolbar.setRightText("", null);
            toolbar.setTitle("已结束");
        }else if(pincheOrder.status == 35){
            toolbar.setTitle("已错过");
        } else if (pincheOrder.status == 45 || pincheOrder.status == 55) {
            toolbar.setRightText("", null);
            toolbar.setTitle("已取消");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_flow;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //获取地图控件引用
        mapView = findViewById(R.id.map_view);

        bottomFragmentContainer = findViewById(R.id.bottom_control_fragment);

        // MapView needs onCreate with the saved state before getMap is called on it below.
        mapView.onCreate(savedInstanceState);

        // Built before any fragment exists; showOrder later passes it to RunningFragment.
        fragmentBridge = new ActFragmentBridge() {
            @Override
            public void locRefresh() {
                mapPresenter.locRefresh();
            }

            @Override
            public void cancelOrder() {
                Intent intent = new Intent(FlowActivity.this, CancelActivity.class);
                // Reads the field when cancel is triggered, so it uses the latest order shown
                // rather than the intent's order.
                intent.putExtra("orderId", pincheOrder.orderId);
                intent.putExtra("orderType", "carpool");
                // Request code 1014 is the one onActivityResult checks before finishing.
                startActivityForResult(intent, 1014);
            }
        };

        String orderStr = getIntent().getStringExtra("pincheOrder");
        // The extra must be present, since replaceAll on null throws. Backslashes and newlines are
        // removed before parsing, so an escaped payload such as {\"orderId\":5} becomes
        // {"orderId":5}.
        pincheOrder = new Gson().fromJson(orderStr.replaceAll("\\\\", "").replaceAll("\n", ""), PincheOrder.class);

        NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(Service.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The cast keeps only the low 32 bits of the order id.
            notificationManager.cancel((int) pincheOrder.orderId);
        }

        // Created only after the map exists and the order is parsed, because the constructor takes
        // both.
        mapPresenter = new FlowMapPresenter(this, this, mapView.getMap(), pincheOrder);
        mapPresenter.initMap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on, each lifecycle step is passed on to the presenter, and the resume, pause
        // and destroy steps also go to MapView.
        mapPresenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        mapPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        mapPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void switchFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Returns before commit, so the transaction begun above is simply dropped.
        if (currentFragment == targetFragment) {//相同的时候，不让
            return;
        }
        // A fragment's first display adds it with its class name as tag; later switches only hide
        // the current one and show the target.
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.bottom_control_fragment, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }

        currentFragment = targetFragment;
        // commit schedules the transaction, and the fragment manager runs it later rather than at
        // once.
        transaction.commit();        //提交
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    private ActFragmentBridge fragmentBridge;


    @Override
    public void showDialog() {
        // The dialog is built once and reused; the isShowing check keeps a second call from
        // showing it twice.
        if (dialog == null) {
            dialog = new CommonDialog(this, R.layout.dialog_common) {
                @Override
                public void initViews(View view) {
                    ImageView iv = (ImageView) view.findViewById(R.id.dialog_common_iv);
                    iv.setImageResource(R.mipmap.ic_pinche_alert);
                    TextView tv = (TextView) view.findViewById(R.id.dialog_common_tv);
                    TextView bt = (TextView) view.findViewById(R.id.dialog_common_bt);
                    tv.setText("您的订单已被取消");
                    bt.setText("我知道了");
                    bt.setOnClickListener(this::dismissDialog);
                }

                private void dismissDialog(View view) {
                    dialog.dismiss();
                }
            };
            // With outside touches ignored, the button is the only way to close it.
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Intentionally empty: leaving the screen after a cancel is handled in onActivityResult.
     */
    @Override
    public void onCancelOrderSuc() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the cancel screen finishes this activity; any other result
        // is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1014) {
                finish();
            }
        }
    }
}
