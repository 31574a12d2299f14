/*
 * Shows one bus order on a map with a control fragment below it. initViews parses the order passed
 * as a JSON intent extra, clears its notification and hands the map and order to a FlowPresenter.
 * The presenter then calls back through the FlowContract.View methods: showOrder attaches a
 * RunningFragment once, updates the toolbar title and opens the evaluation screen when the status
 * moves to 15. Lifecycle callbacks go to the map view and the presenter, which initViews must have
 * created first. Cancelling goes through CancelActivity under request code 1014, and an OK result
 * closes this screen.
 */
package com.garvoza.dzbus.mvp.dzbus;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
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
import com.evterel.component.entity.BusOrder;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.mvp.ActFragmentBridge;
import com.garvoza.dzbus.mvp.RunningFragment;

@Route(path = "/dzbus/BusActivity")
public class FlowActivity extends RxBaseActivity implements FlowContract.View {

    MapView mapView;

    /**
     * Last order shown, first set from the intent; showOrder compares against it to detect a
     * status change, and the cancel path reads its orderId.
     */
    BusOrder busOrder;

    FrameLayout fragmentContainer;

    FlowPresenter mapPresenter;

    /**
     * Created on the first showOrder call and reused afterwards.
     */
    RunningFragment runningFragment;

    /**
     * Fragment now visible in the bottom container; switchFragment hides it before showing
     * another.
     */
    Fragment currentFragment;

    CusToolbar toolbar;

    private ActFragmentBridge fragmentBridge;

    private CommonDialog dialog;
    /**
     * Set on the first showDialog call and never cleared, so the cancel notice appears at most
     * once per activity instance.
     */
    private boolean dialogShown;

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void showOrder(BusOrder busOrder) {
        // Only the first order attaches the fragment; later calls just pass the new order to it.
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(fragmentBridge);
            switchFragment(runningFragment);
        }
        runningFragment.updateOrder(busOrder);

        setTitle(busOrder);

        // Open the evaluation page once the order has just turned to "arrived"
        if (this.busOrder != null) {
            // Fires only on a transition. A previous status of 10 and a new status of 15 opens the
            // page, but a second update still at 15 compares equal and does not. If the intent
            // order was already at 15, a first pushed order at 15 does not open it either.
            if (busOrder.status == 15 && this.busOrder.status != busOrder.status) {
                Intent intent = new Intent(FlowActivity.this, EvaActivity.class);
                intent.putExtra("orderId", busOrder.orderId);
                intent.putExtra("driverPhoto", busOrder.driverPhoto);
                intent.putExtra("driverName", busOrder.driverNickName);
                startActivity(intent);
            }
        }

        // Stored after the check; assigning it earlier would make the old and new statuses always
        // equal.
        this.busOrder = busOrder;
    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(v1 -> {
            FlowActivity.this.onBackClick(v1);
        });
        // Placeholder title until the first order arrives and setTitle replaces it.
        toolbar.setTitle("读取中...");
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void setTitle(BusOrder order) {
        // setTitle can run before initToolBar has assigned the field, so the view is looked up
        // here.
        if (toolbar == null) {
            toolbar = findViewById(R.id.cus_toolbar);
        }

        // Each known status gets its own title, with 6 and 8 sharing one. Status 25 and the 30, 35
        // and 45 group also clear the right-hand toolbar text. Any other status leaves the
        // previous title in place.
        if (order.status == 1) {
            toolbar.setTitle("未支付");
        }
        else if (order.status == 5) {
            toolbar.setTitle("行程未开始");
        }
        else if (order.status == 6) {
            toolbar.setTitle("等待上车");
        }
        else if (order.status == 8) {
            toolbar.setTitle("等待上车");
        }
        else if (order.status == 10) {
            toolbar.setTitle("行程中");
        }
        else if (order.status == 15) {
            toolbar.setTitle("已到达");
        }
        else if (order.status == 25) {
            toolbar.setTitle("已结束");
            toolbar.setRightText("", null);
        }
        else if (order.status == 20) {
            toolbar.setTitle("已跳过");
        }
        else if (order.status == 30 || order.status == 35 || order.status == 45) {
            toolbar.setTitle("已取消");
            toolbar.setRightText("", null);
        }
    }

    @Override
    public void showDialog() {
        // Built on the first call and reused on later ones.
        if (dialog == null) {
            dialog = new CommonDialog(this, R.layout.dialog_common) {
                @Override
                public void initViews(View view) {
                    ((ImageView) view.findViewById(R.id.dialog_common_iv)).setImageResource(R.mipmap.ic_bus_alert);
                    TextView dialog_common_tv = view.findViewById(R.id.dialog_common_tv);
                    TextView dialog_common_bt = view.findViewById(R.id.dialog_common_bt);
                    dialog_common_tv.setText("您的订单已被取消");
                    dialog_common_bt.setText("我知道了");

                    dialog_common_bt.setOnClickListener(v1 -> {
                        dismissDialog(v1);
                    });
                }

                private void dismissDialog(View v) {
                    dialog.dismiss();
                }
            };
            // Touching outside does not close it, so only the button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
        }

        // The cancel notice is shown only once
        if (dialog != null && !dialogShown) {
            dialogShown = true;
            dialog.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dzbus_flow;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // Keeps the display on while the trip screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mapView = findViewById(R.id.map_view);
        fragmentContainer = findViewById(R.id.bottom_control_fragment);
        // The map view gets the saved state before its map is handed to the presenter below.
        mapView.onCreate(savedInstanceState);

        // Callbacks for the running fragment, so it can ask the presenter to refresh the location
        // or start cancellation.
        fragmentBridge = new ActFragmentBridge() {
            @Override
            public void locRefresh() {
                mapPresenter.locRefresh();
            }

            @Override
            public void cancelOrder() {
                Intent intent = new Intent(FlowActivity.this, CancelActivity.class);
                // Reads the field at click time, so it uses the latest order pushed by showOrder.
                intent.putExtra("orderId", busOrder.orderId);
                intent.putExtra("orderType", "country");
                // 1014 is the request code that onActivityResult checks.
                startActivityForResult(intent, 1014);
            }
        };

        String busOrderStr = getIntent().getStringExtra("busOrder");
        // The regex matches a single backslash, so every backslash and every newline character is
        // removed before Gson parses the text.
        busOrder = new Gson().fromJson(busOrderStr.replaceAll("\\\\", "").replaceAll("\n", ""), BusOrder.class);
        NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel((int) busOrder.orderId);

        // The presenter receives this activity as both context and view, plus the map and the
        // order parsed above.
        mapPresenter = new FlowPresenter(this, this, mapView.getMap(), busOrder);
        mapPresenter.initMap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapPresenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view must get the activity's resume and pause, and the presenter follows right
        // after.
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
        // Releases the map view, the last of the lifecycle calls it receives after onCreate,
        // onResume and onPause.
        mapView.onDestroy();
    }

    @Override
    public boolean isEnableSwipe() {
        // Returns false, so the base activity's swipe option is off for this screen.
        return false;
    }

    @Override
    public void switchFragment(Fragment fragment) {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        // Asking for the fragment already shown returns before any change, and the transaction
        // begun above is never committed.
        if (currentFragment == fragment) {
            return;
        }
        if (!fragment.isAdded()) { // 先判断是否被add过
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.bottom_control_fragment, fragment, fragment.getClass().getName()); // 隐藏当前的fragment，add下一个到Activity中
        }
        else {
            // Already added, so the fragment is only made visible again while the current one is
            // hidden.
            transaction
                    .hide(currentFragment)
                    .show(fragment); // 隐藏当前的fragment，显示下一个
        }
        // Recorded before commit, so the next call sees this fragment as current even though
        // commit is applied asynchronously.
        currentFragment = fragment;
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the cancel request closes this screen; other results and request
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1014) {
                finish();
            }
        }
    }

    @Override
    public void onCancelOrderSuc() {
    }
}
