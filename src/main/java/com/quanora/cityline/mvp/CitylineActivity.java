/*
 * Shows one intercity order on an AMap map and keeps it current while the screen is visible.
 * initViews parses the order from the intent's JSON extra, builds the map and the RunningFragment
 * bottom panel, and starts the tracking helper. Location fixes from LocReceiver go to receiveLoc,
 * and driver positions go through showDriverLoc to showDriveMarker. Status pushes from
 * MessageReceiver go to onOrderStatusChange, which asks the presenter to query again; results come
 * back through CitylineContract.View callbacks such as showOrder and showPath. The fields order,
 * lastLoc and lastDriverLatLng are shared by all these paths, and both observers are registered in
 * onStart and removed in onStop.
 */
package com.quanora.cityline.mvp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CitylineOrder;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.MySmoothMarker;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.overlay.DriveRouteOverlay;
import com.google.gson.Gson;
import com.garvoza.common.map.util.DriverTrackingHelper;
import com.quanora.cityline.R;
import com.quanora.cityline.adapter.MarkerInfoWindowAdapter;
import com.quanora.cityline.entity.BudgetBean;
import com.quanora.cityline.entity.ZcBusiness;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Reachable through the router under this path; the caller passes the order as JSON in the
 * citylineOrder extra and may set the fromNotify flag.
 */
@Route(path = "/cityline/CitylineActivity")
public class CitylineActivity extends PayBaseActivity implements LocObserver,
                                                                OrderChangeObserver,
                                                                 CitylineContract.View {


    MapView mapView;
    FrameLayout bottomFragmentContainer;

    AMap aMap;

    CitylinePresenter presenter;
    /**
     * The current order: showOrder and createOrderSuc replace it, onOrderStatusChange changes its
     * status in place, and onCancelOrderSuc sets it to null.
     */
    CitylineOrder order;
    /**
     * The fragment now shown in the bottom container; switchFragment compares the target with it
     * to skip a redundant switch, and hides it when another fragment is shown.
     */
    Fragment currentFragment;

    RunningFragment runningFragment;

    //行程中追踪帮助类
    DriverTrackingHelper trackingHelper;
    //起点、终点 Marker
    private Marker startMarker, endMarker;
    //司机位置的marker
    Marker driverMarker;
    //线路覆盖物
    DriveRouteOverlay routeOverlay;
    //定位位置 marker
    Marker locMarker;

    /**
     * 通知栏启动
     */
    private boolean fromNotify = false;
    /**
     * 是否自动缩放Map，点击触发定位按钮时使用
     */
    private boolean autoZoom = true;
    /**
     * 行程中路线规划的两个值
     */
    String distanceText, durationText;

    /**
     * 通信大总管
     */
    private ActFragmentBridge fragmentBridge;

    private CusToolbar toolbar;

    /**
     * Creates the RunningFragment only once and gives it the bridge before it is added. This
     * matters because showOrder calls this method on every refresh, so reuse keeps a single panel
     * instance. It then pushes the order in, commits the switch and redraws the start and end
     * markers.
     */
    @Override
    public void initFragment() {
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setFragmentBridge(fragmentBridge);
        }
        if (order != null) {
            runningFragment.showOrder(order);
        }
        switchFragment(runningFragment).commit();
        addStartAndEndZoomLoc(new LatLng(order.getStartLat(), order.getStartLng()),
                new LatLng(order.getEndLat(), order.getEndLng()));
    }

    /**
     * Maps order.status to a title: 1 unpaid, 5 trip not started, 10 waiting for pickup, 15, 20
     * and 25 in trip, 30 trip ended. Any other value keeps the previous title, which at first is
     * the loading text set in initView.
     */
    @Override
    public void initToolbar() {
        if (toolbar == null) {
            toolbar = (CusToolbar) findViewById(R.id.cus_toolbar);
        }
        if (order != null) {
            if (order.status == 1) {
                toolbar.setTitle("未支付");
            } else if (order.status == 5) {
                toolbar.setTitle("行程未开始");
            } else if (order.status == 10) {
                toolbar.setTitle("等候上车");
            } else if (order.status == 15) {
                toolbar.setTitle("行程中");
            } else if (order.status == 20) {
                toolbar.setTitle("行程中");
            } else if (order.status == 25) {
                toolbar.setTitle("行程中");
            } else if (order.status == 30) {
                toolbar.setTitle("行程结束");
            }
        }
        toolbar.setLeftBack(view -> onCancelClick(view));
    }

    private void onCancelClick(View view) {
            finish();
    }


    /**
     * Always routes from the user's location: to the pickup point for statuses 1, 5 and 10, and to
     * the destination for 15 and 20. Status 25 and any other value plan nothing.
     */
    private void planRouteByStatus(LatLng start, LatLng end, LatLng loc) {
        if (order.status == 1) {         //未支付
            presenter.routePlanByRouteSearch(loc, start);
        } else if (order.status == 5) {  //行程未开始
            presenter.routePlanByRouteSearch(loc, start);
        } else if (order.status == 10) {  //等候上车
            presenter.routePlanByRouteSearch(loc, start);
        } else if (order.status == 15) {  //行程中
            presenter.routePlanByRouteSearch(loc, end);
        } else if (order.status == 20) {  //行程中
            presenter.routePlanByRouteSearch(loc, end);
        }
    }

    /**
     * 刷新路线规划
     */
    private void refreshRoutePlan() {
        // Reads lastLoc, so initViews must set lastLoc before the first switchFragment call
        // reaches this method.
        LatLng start = new LatLng(order.getStartLat(), order.getStartLng());
        LatLng end = new LatLng(order.getEndLat(), order.getEndLng());
        LatLng lastLatLng = new LatLng(lastLoc.latitude, lastLoc.longitude);
        if (currentFragment instanceof RunningFragment) {
            planRouteByStatus(start, end, lastLatLng);
        }
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fromNotify = getIntent().getBooleanExtra("fromNotify", false);
        lastLoc = EmUtil.getLastLoc();
        presenter = new CitylinePresenter(this, this);
        String orderStr = getIntent().getStringExtra("citylineOrder");

        if (StringUtils.isNotBlank(orderStr)) {
            // Removes every backslash and newline before parsing, so an escaped extra such as
            // {\"orderId\":1} reaches Gson as plain JSON.
            orderStr = orderStr.replaceAll("\\\\", "");
            orderStr = orderStr.replaceAll("\n", "");
            order = new Gson().fromJson(orderStr, CitylineOrder.class);
        }

        //取消 小条通知
        NotificationManager manager = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Cancels the status-bar notification posted under the order id cast to int.
            manager.cancel((int) order.orderId);
        }

        // The order matters here. initView binds mapView and creates fragmentBridge, the map must
        // be created before getMap, initFragment needs the bridge, and initMap needs aMap.
        initView();
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initFragment();
        initMap();

        // Started here and stopped in onDestroy; receiveLoc hands it the location marker on every
        // fix.
        trackingHelper = new DriverTrackingHelper(this);
       trackingHelper.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("lifecycle", "A-->onStart()");
        // Registered in onStart and removed in onStop, so location and push callbacks arrive only
        // while the screen is visible.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        trackingHelper.stop();
    }

    @Override
    protected void onPause() {
        Log.e("lifecycle", "A-->onPause()");
        super.onPause();
        mapView.onPause();
        // Stops the presenter's order polling while paused; onResume starts it again through
        // queryOrderInTime.
        presenter.cancelQueryInTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("lifecycle", "A-->onStop()");
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void initView() {
        mapView = (MapView) findViewById(R.id.map_view);
        bottomFragmentContainer = (FrameLayout) findViewById(R.id.bottom_control_fragment);

        toolbar = (CusToolbar) findViewById(R.id.cus_toolbar);
        toolbar.setTitle("读取中...");

        // Callbacks the RunningFragment calls back into: locRefresh refits the camera, and
        // cancelOrder opens CancelActivity with request code 1014, which onActivityResult handles.
        fragmentBridge = new ActFragmentBridge() {
            @Override
            public void locRefresh() {
                if (lastLoc == null)
                    return;

                // Turns autoZoom back on after a drag has cleared it in onMapTouch, so the fit
                // that follows actually moves the camera.
                autoZoom = true;
                if (currentFragment instanceof RunningFragment) {
                    addStartAndEndZoomLoc(new LatLng(order.getStartLat(), order.getStartLng()),
                            new LatLng(order.getEndLat(), order.getEndLng()));
                }
            }

            @Override
            public void cancelOrder() {
                Intent cancelIntent = new Intent(CitylineActivity.this, CancelActivity.class);
                cancelIntent.putExtra("orderId", order.orderId);
                cancelIntent.putExtra("orderType", "cityline");
                CitylineActivity.this.startActivityForResult(cancelIntent, 1014);
            }
        };
    }

    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));

        // Once the map is loaded, draws the location marker and zooms to level 16 on the last
        // known position.
        aMap.setOnMapLoadedListener(() -> moveToCurrentLoc());
        aMap.setOnMapTouchListener(this::onMapTouch);
    }

    private void moveToCurrentLoc() {
        receiveLoc(lastLoc);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLoc.latitude, lastLoc.longitude), 16));
    }

    /**
     * Any drag gesture turns autoZoom off, so later marker redraws leave the camera where the user
     * put it.
     */
    private void onMapTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            autoZoom = false;
        }
    }

    @Override
    public void createOrderSuc(CitylineOrder order) {
        this.order = order;
    }

    /**
     * 地图状态改变
     *
     * @param start 起点
     * @param end   终点
     */
    @Override
    public void addStartAndEndZoomLoc(LatLng start, LatLng end) {

        // Removes the old markers first, because this method runs on every showOrder and the
        // markers would otherwise pile up.
        if (startMarker != null) startMarker.remove();
        if (endMarker != null) endMarker.remove();

        MarkerOptions options = new MarkerOptions();
        options.position(start);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_taxi_map_qi)));
        options.setFlat(true);
        startMarker = aMap.addMarker(options);

        // Reuses the same options object; only the position and icon change for the end marker.
        options.position(end);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_taxi_map_zhong)));
        options.setFlat(true);
        endMarker = aMap.addMarker(options);
        // The bounds cover start and end, plus the user's location and the last driver position
        // when each is known.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(start);
        builder.include(end);
        if (lastLoc != null) {
            builder.include(new LatLng(lastLoc.latitude, lastLoc.longitude));
        }
        if (lastDriverLatLng != null) {
            builder.include(lastDriverLatLng);
        }

        if (autoZoom) {
            // Moves the camera only while autoZoom is on; the four dp paddings (50, 50, 110, 220)
            // keep the bounded points away from the screen edges.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                    DensityUtil.dp2px(this, 50),
                    DensityUtil.dp2px(this, 50),
                    DensityUtil.dp2px(this, 110),
                    DensityUtil.dp2px(this, 220)));
        }
    }

    @Override
    public void onCancelOrderSuc() {
        // Clears the order and stops polling before showing the dialog. The dialog ignores outside
        // touches, so the only way out is the confirm button, which closes the screen.
        order = null;
        presenter.cancelQueryInTime();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("当前订单已取消")
                .setPositiveButton("确定", (dialog1, which) -> onOrderCancelConfirm(dialog1, which)).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void onOrderCancelConfirm(DialogInterface dialog1, int which) {
        dialog1.dismiss();
        finish();
    }

    @Override
    public void showPath(DriveRouteResult driveRouteResult) {
        // Only one route overlay exists at a time; the previous one is removed before the new one
        // is drawn.
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }

        // Only the first path of the result is drawn and measured.
        routeOverlay = new DriveRouteOverlay(this, aMap,
                driveRouteResult.getPaths().get(0),
                driveRouteResult.getStartPos(),
                driveRouteResult.getTargetPos(),
                null);
        routeOverlay.setNodeIconVisibility(false);
        routeOverlay.setArrowVisibility(false);
        routeOverlay.addToMap();

        /*算出步骤中的所有距离和时间叠加*/
        float distance = 0;
        float duration = 0;
        // Sums distance (metres) and duration (seconds) over every step of the first path.
        for (DriveStep step : driveRouteResult.getPaths().get(0).getSteps()) {
            distance += step.getDistance();
            duration += step.getDuration();
        }

        // Switches to kilometres from 1000 m upward. For example, 1530 m gives (int)1.53 = 1, so
        // the text shows "1.5"; 850 m takes the else branch and prints the float as "850.0" in
        // metres.
        if ((int) (distance / 1000) >= 1) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            distanceText = "距离<font color='red'><b><tt>" +
                    decimalFormat.format(distance / 1000d) + "</tt></b></font>千米";
        } else {
            distanceText = "距离<font color='red'><b><tt>" + distance + "</tt></b></font>米";
        }

        // Drops leftover seconds, then splits the minutes into hours and minutes. For example,
        // 4000 s gives 66 min, which becomes 1 h 6 min; 300 s gives 5 min with no hour part.
        int minuts = (int) (duration / 60);
        int hour = minuts / 60;
        minuts = minuts % 60;
        if (hour > 0) {
            durationText = "预计<font color='red'><b><tt>" + hour + "</tt></b></font>时" +
                    "<font color='red'><b><tt>" + minuts + "</tt></b></font>分到达";
        } else {
            durationText = "预计<font color='red'><b><tt>" + minuts + "</tt></b></font>分到达";
        }

        // The texts are shown only on the driver's marker, as its info window snippet and title;
        // until the first driver fix they are only stored.
        if (smoothMarker != null) {
            smoothMarker.getMarker().setSnippet(distanceText);
            smoothMarker.getMarker().setTitle(durationText);
            smoothMarker.getMarker().showInfoWindow();
        }

    }

    @Override
    public void showOrder(CitylineOrder order) {
        this.order = order;
        initFragment();
        runningFragment.showOrder(order);

        // A status of 1 or below means unpaid, so the pay dialog opens. Otherwise any open pay
        // dialog is closed and the bottom panel is shown.
        if (order.status <= 1) {
            showPayDialog(order.orderId, order.money);
        } else {
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }
            bottomFragmentContainer.setVisibility(View.VISIBLE);
            // Jumps to the rating screen only when the screen was opened from a notification and
            // the status is 25. Clearing fromNotify keeps this a one-time jump.
            if (fromNotify && order.status == 25) {
                Intent intent = new Intent(this, EvaActivity.class);
                intent.putExtra("orderId", order.orderId);
                intent.putExtra("driverPhoto", order.driverPhoto);
                intent.putExtra("driverName", order.driverNickName);
                intent.putExtra("type", "cityline");
                startActivity(intent);
                fromNotify = false;
                finish();
            }
        }
    }

    /**
     * 行程中的标点
     */
    private MySmoothMarker smoothMarker;
    /**
     * 最后的司机经纬度
     */
    LatLng lastDriverLatLng;

    /**
     * The first fix creates the smooth marker; each later fix animates it to the new point over
     * 3000 ms. The rotation is 360 - bearing + camera bearing, so a bearing of 90 on an unrotated
     * map gives 270.
     */
    @Override
    public void showDriveMarker(double driverLat, double driverLng, float bearing) {
        LatLng driverLatlng = new LatLng(driverLat, driverLng);

        if (smoothMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(driverLatlng);
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_zhuanche_car_pos)));
            options.rotateAngle(360 - bearing + aMap.getCameraPosition().bearing);
            smoothMarker = new MySmoothMarker(aMap, options);
        } else {
            smoothMarker.startMove(driverLatlng, 3000, true);
            Marker marker = smoothMarker.getMarker();
            if (marker != null) {
                marker.setRotateAngle(360 - bearing + aMap.getCameraPosition().bearing);
                marker.setDraggable(false);
                marker.setInfoWindowEnable(true);
                marker.setClickable(false);
                marker.setAnchor(0.5f, 0.5f);//设置锚点
            }
        }
        // Needs an earlier fix, so the first fix plans no route. The route starts from the
        // previous driver point and ends at pickup while the status is 10 or below, or at the
        // destination after that.
        if (lastDriverLatLng != null) {
            LatLng startLatlng;
            LatLng endLatlng;
            startLatlng = lastDriverLatLng;
            if (order.status <= 10) {
                endLatlng = new LatLng(order.getStartLat(), order.getStartLng());
            } else {
                endLatlng = new LatLng(order.getEndLat(), order.getEndLng());
            }
            presenter.routePlanByRouteSearch(startLatlng, endLatlng);
        }
        lastDriverLatLng = driverLatlng;
    }

    @Override
    public void setLocPos(AMapLocation aMapLocation) {

    }

    @Override
    public void onPaySuccess(long orderId) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        // Shows the panel again and starts polling, so the paid order's new status reaches
        // showOrder.
        bottomFragmentContainer.setVisibility(View.VISIBLE);
        presenter.queryOrderInTime(order.orderId);
    }

    @Override
    protected void onPayFailed(long orderId) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }


    @Override
    public void onDriverLocChange(long orderId, double driverLat, double driverLng, float bearing, String serviceType) {

    }

    @Override
    public void showDriverLoc(long orderId, double driverLat, double driverLng, float bearing, String serviceType) {

        Log.e("taxiActivity", "orderId:" + orderId + "  driverLat:" + driverLat + "  driverLng:" + driverLng + "  bearing:" + bearing + "  serviceType:" + serviceType);

        // Ignores fixes for other orders and fixes sent while the status is 5. The marker update
        // runs on the UI thread because it changes map objects.
        if (order != null && order.orderId == orderId) {
            if (order.status == 5) {
                return;
            }

            runOnUiThread(() -> {
                updateDriverMarker(driverLat, driverLng, bearing);
            });

        }
    }

    /**
     * Every fix goes through showDriveMarker, whose smooth marker is the one car on the map.
     */
    private void updateDriverMarker(double driverLat, double driverLng, float bearing) {
        showDriveMarker(driverLat, driverLng, bearing);
    }


    @Override
    public void showZcBusType(List<ZcBusiness> zcBusinessList) {

    }

    @Override
    public void showBudgetFee(BudgetBean budgetBean) {

    }

    @Override
    public void getGeoAddress(String format_address, String poiName) {

    }

    @Override
    public void addCenterMarker() {

    }

    @Override
    public void actFinish() {
        finish();
    }

    /**
     * Returns an uncommitted transaction; the caller must commit it. The toolbar is refreshed even
     * when the target is already current, and in that case the route refresh is skipped.
     */
    private FragmentTransaction switchFragment(Fragment target) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        initToolbar();
        if (currentFragment == target) {
            return transaction;
        }
        if (!target.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.bottom_control_fragment, target, target.getClass().getName());

        } else {
            // The target was added before, so the current fragment is hidden and the target shown
            // again instead of being added twice.
            transaction.hide(currentFragment)
                    .show(target);
        }
        currentFragment = target;
        /**
         * 刷新路线规划
         */
        refreshRoutePlan();
        return transaction;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("lifecycle", "A-->onResume()");
        mapView.onResume();
        // Starts polling again on every resume, matching the cancel in onPause.
        if (order != null) {
            presenter.queryOrderInTime(order.orderId);
        }
    }

    /**
     * requestCode
     * 1014 取消
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("lifecycle", "A-->onActivityResult()");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A successful cancellation from CancelActivity closes this screen as well.
                case 1014:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        // Acts only on a push that matches both the order id and the service type. The status is
        // stored locally first, so the checks below see the new value.
        if (order != null && order.orderId == orderId && order.serviceType.equals(serviceType)) {
            order.status = status;

            // Unpaid orders are not queried again here; payment success starts the polling
            // instead.
            if (order.status == 1) { //未支付
                return;
            }

            presenter.queryOrderInTime(orderId);

            // Status 25 opens the rating screen and closes this one.
            if (order.status == 25) {

                Intent intent = new Intent(this, EvaActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("driverPhoto", order.driverPhoto);
                intent.putExtra("driverName", order.driverNickName);
                intent.putExtra("type", "cityline");
                startActivity(intent);
                finish();
            }
        }
    }

    boolean isInitialized = false;

    /**
     * 最后定位的位置
     */
    private EmLoc lastLoc;

    @Override
    public void receiveLoc(EmLoc loc) {
        lastLoc = loc;
        // During status 15 the user's location marker is removed and kept off the map; any other
        // status creates the marker or moves it.
        if (order != null && order.status == 15) {
            if (locMarker != null) {
                locMarker.remove();
                locMarker = null;
            }
            return;
        }
        if (locMarker == null) {
            MarkerOptions locOption = new MarkerOptions();
            locOption.position(new LatLng(loc.latitude, loc.longitude));
            locOption.draggable(false);
            locOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_quanora_loc)));
            locOption.setFlat(true);
            locMarker = aMap.addMarker(locOption);
        } else {
            locMarker.setPosition(new LatLng(loc.latitude, loc.longitude));
        }

        // Centres the icon on the point and hands the marker to the tracking helper after each
        // update.
        locMarker.setAnchor(0.5f, 0.5f);
        trackingHelper.setMarker(locMarker);
    }

    private long startTime = 0;



    @Override
    public boolean isEnableSwipe() {
        // Turns off swipe-to-go-back for this screen.
        return false;

    }
}
