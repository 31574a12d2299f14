/*
 * Runs a booking flow for ride orders on an AMap map. The passenger picks a start point by moving
 * the camera and an end point on a search screen, then the fragment gets a price quote, creates
 * the order and follows it through dispatch, the trip, payment, reward and evaluation. The bottom
 * area swaps among five child fragments through switchFragment, and those children call back
 * through the ActFragmentBridge built in initView. A presenter runs the network and route work and
 * answers through the view callbacks, such as showPath, showOrder, showNearDriver and
 * onOrderStatusChange. The steps share state through fields: currentOrder, startPlace and
 * endPlace, the map markers, couponId and the stored price ids. initViews must run first, because
 * it creates the presenter, the views, the map and the child fragments that later methods use
 * directly.
 */
package com.quanora.zhuanche.mvp;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.HomeMapActivity;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.NearDriver;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.entity.RegionChangeEvent;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.AppConfig;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.MySmoothMarker;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MsgDialog;
import com.evterel.component.widget.ViewDialog;
import com.evterel.component.widget.overlay.DriveRouteOverlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvoza.common.map.util.DriverTrackingHelper;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.adapter.MarkerInfoWindowAdapter;
import com.quanora.zhuanche.entity.BudgetBean;
import com.evterel.common.entity.MapPositionModel;
import com.quanora.zhuanche.entity.TaxiPlace;
import com.quanora.zhuanche.entity.ZcBusiness;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * Serves as the presenter's view and as a location observer, so presenter results and location
 * fixes all arrive through the override methods below and change the same map and order state.
 */
public class ZhuancheFragment extends RxBaseFragment implements LocObserver, ZhuancheContract.View {
    private View toolbarView;
    /**
     * Set only in onMapLoaded. Until it is true, addCenterMarker returns early, so no center pin
     * is added before the map has loaded.
     */
    private boolean mapLoaded = false;
    private AlertDialog cancelDialog;
    private ActFragmentBridge fragmentBridge;

    private Marker startMarker;
    private Marker endMarker;

    Marker locMarker;

    private BudgetBean budgetBean;
    RunningFragment runningFragment;
    private FinishFragment finishFragment;
    private RewardDialog rewardDialog;
    /**
     * Stops requestRewardRecord from starting a second request while one is running. It is cleared
     * again when the response or the error arrives.
     */
    private boolean rewardRequesting;

    /**
     * Created on the first driver position in showDriveMarker and moved smoothly on later
     * positions. resetToPlace and onCancelOrderSuc destroy it and set it to null, so the next
     * order starts with a new marker.
     */
    private MySmoothMarker driverMarker;


    TextureMapView mapView;
    FrameLayout bottomContainer;
    AMap aMap;

    /**
     * Non-null while the chosen company region differs from the city and district of the last fix.
     * In that case moveCameraToLocation centers on the region's coordinates instead of the device
     * fix.
     */
    CompanyInfo regionCompanyInfo;

    /**
     * While true and the place step is shown, every receiveLoc recenters the camera on the fix. A
     * drag on the map (ACTION_MOVE) clears it, so the user's panning is not undone by the next
     * fix.
     */
    boolean followLocation = true;
    EmLoc lastLoc;

    ZhuancheOrder currentOrder;
    /**
     * The start is filled either from the map center (onCameraChangeFinish plus getGeoAddress) or
     * from the search screen under request code 0. The end is filled only from request code 1.
     */
    TaxiPlace startPlace;
    TaxiPlace endPlace;
    /**
     * Zero is the value after resetToPlace and the default when the coupon screen returns no id.
     * showBudgetFee and the 1011 result overwrite it, and createOrder and queryPrice send it.
     */
    long couponId = 0;
    double couponFee;
    /**
     * Stored by the bridge's queryPrice and read in showPath after the route search returns,
     * because the price request needs the route's distance and time as well.
     */
    long priceBusinessId;
    long priceCompanyId;
    long priceModelId;

    /**
     * The child currently shown in the bottom container. Only switchFragment assigns it, and many
     * callbacks branch on its type to decide whether they apply.
     */
    Fragment currentFragment;
    PlaceFragment placeFragment;
    CreateFragment createFragment;
    SendIngFragment sendingFragment;

    /**
     * Rebuilt in full by showNearDriver. addCenterMarker shows its size as the count of nearby
     * drivers on the center pin.
     */
    private List<Marker> nearDriverMarkers = new ArrayList<>();
    Marker centerMarker;

    private boolean isWindow;
    /**
     * Set just before a camera move that must not re-pick the start point. The next
     * onCameraChangeFinish on the place step clears it and returns without geocoding.
     */
    boolean skipNextCameraChange = false;

    /**
     * 支付view控件
     */
    Dialog payDialog;

    /**
     * 支付金额控件
     */
    TextView payMoneyView;

    RelativeLayout prePayLayout;
    TextView prePayMoney;
    Button prePayConfirmButton;
    Button cancelPrePayButton;
    ImageView closePrePayView;

    /**
     * Started in initViews and stopped in onDestroy. receiveLoc hands it the own-location marker
     * after each fix.
     */
    DriverTrackingHelper markerTracker;

    /**
     * Login state seen at the last beginLoad. It lets beginLoad notice that the user signed in
     * while the fragment was hidden, and then ask for a new quote.
     */
    boolean wasLoggedIn;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_zhuanche;
    }

    ZhuanchePresenter presenter;

    public ZhuancheOrder getCurrentOrder() {
        return currentOrder;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroy. wxPayResult and onRegionChange only receive
        // events while this registration is active.
        EventBus.getDefault().register(this);
        presenter = new ZhuanchePresenter(getContext(), this);
        lastLoc = EmUtil.getLastLoc();
        CompanyInfo companyInfo = EmUtil.getCompanyInfo();
        // Follows the device fix when no region code is saved, or when the saved region has the
        // same city and district codes as the last fix. Otherwise it keeps the region, so the
        // first camera move after loading goes there instead of to the fix.
        if ((TextUtils.isEmpty(companyInfo.cityCode) && TextUtils.isEmpty(companyInfo.adCode))
                || (TextUtils.equals(lastLoc.cityCode, companyInfo.cityCode) && TextUtils.equals(lastLoc.adCode, companyInfo.adCode))) {
            followLocation = true;
            regionCompanyInfo = null;
        } else {
            followLocation = false;
            regionCompanyInfo = EmUtil.getCompanyInfo();
        }

        if (getArguments() != null) {
            String json = getArguments().getString("zhuancheOrder");
            isWindow = getArguments().getBoolean("isWindow", false);
            if (StringUtils.isNotBlank(json)) {
                // Strips backslashes and newlines so an escaped JSON string parses as an object,
                // for example {\"orderId\":5} becomes {"orderId":5}. This also removes any
                // backslash that is part of a value.
                json = json.replaceAll("\\\\", "");
                json = json.replaceAll("\n", "");
                Gson gson = new Gson();
                currentOrder = gson.fromJson(json, ZhuancheOrder.class);

                NotificationManager manager = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // Cancels the notification posted under this order's id cast to int.
                    manager.cancel((int) currentOrder.orderId);
                }

            }
        }

        String loginJson = XApp.getPreferences().getString("userInfo", "");
        if (!TextUtils.isEmpty(loginJson)) {
            PassengerInfoResult infoResult = new Gson().fromJson(loginJson, PassengerInfoResult.class);
            // presenter.queryStatus runs only when the stored user info has sex equal to 2. No
            // query is made when no user info is stored.
            if (infoResult.sex == 2) {
                presenter.queryStatus();
            }
        }

        startPlace = new TaxiPlace();
        endPlace = new TaxiPlace();

        // The order of these calls matters. initView finds the views and builds the bridge that
        // initFragment hands to each child. The map must exist before initFragment, because for an
        // order passed in the arguments it already places markers through addStartAndEndZoomLoc.
        initView();
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initFragment();
        initMap();

        markerTracker = new DriverTrackingHelper(getContext());
        markerTracker.start();
        wasLoggedIn = EmUtil.getIsLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (driverMarker != null) {
            driverMarker.destory();
        }
        mapView.onDestroy();
        presenter.onDestory();
        EventBus.getDefault().unregister(this);

        markerTracker.stop();
    }

    /**
     * Returns to the place step. It clears the order's markers and the driver, shows the place
     * fragment with an empty end field, drops the order, stops order polling, recenters the camera
     * and clears the coupon. startPlace and endPlace keep their values.
     */
    public void resetToPlace() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (driverMarker != null) {
            driverMarker.destory();
            driverMarker = null;
        }
        // Cleared so the next bounds fit in addStartAndEndZoomLoc does not include the position of
        // the previous order's driver.
        driverLatLng = null;

        // Switching to the place step also removes the nearby-driver markers and the route
        // overlay, and it rebinds the toolbar (see switchFragment).
        switchFragment(placeFragment);
        //清空终点
        placeFragment.setEndPlace("");
        currentOrder = null;

        // 取消定时查询
        presenter.cancelQueryInTime();

        //定位到自己
        moveCameraToLocation();


        couponId = 0;
    }

    @Override
    public void actFinish() {
        if (isInZhuancheActivity()) {
            activity.finish();
        } else {
            if (currentFragment == createFragment) {
                resetToPlace();
            } else {
                if (activity != null && activity instanceof HomeMapActivity) {
                    ((HomeMapActivity) activity).handleBackPress();
                }
            }
        }
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void initFragment() {
        // Each child is created once, with the bridge set, and reused afterwards. Later calls,
        // such as the one from showOrder, only refresh the order and choose which child to show.
        if (placeFragment == null) {
            placeFragment = new PlaceFragment();
            placeFragment.setBridge(fragmentBridge);
        }
        if (createFragment == null) {
            createFragment = new CreateFragment();
            createFragment.setBridge(fragmentBridge);
        }
        if (sendingFragment == null) {
            sendingFragment = new SendIngFragment();
            sendingFragment.setBridge(fragmentBridge);
        }
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(fragmentBridge);
        }
        if (finishFragment == null) {
            finishFragment = new FinishFragment();
            finishFragment.setBridge(fragmentBridge);
        }

        // Gives the current order to every step that displays an order, before any of them is
        // shown.
        if (currentOrder != null) {
            sendingFragment.setOrder(currentOrder);
            runningFragment.setOrder(currentOrder);
            runningFragment.setEndLayoutVisible(true);
            finishFragment.setOrder(currentOrder);

        }

        if (currentOrder == null) {
            switchFragment(placeFragment);
        } else {
            // The near-driver markers are removed so the order view shows only the start, the end
            // and the assigned driver.
            if (nearDriverMarkers.size() != 0) {
                for (Marker marker : nearDriverMarkers) {
                    marker.remove();
                }
            }
            addStartAndEndZoomLoc(new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng()),
                    new LatLng(currentOrder.getEndLat(), currentOrder.getEndLng()));

            // The status picks the step. Below 10 shows sending, 30 shows finish, 40 in window
            // mode returns to the place step, 35 fetches the reward record, 45 is handled as a
            // cancellation, and all other values, including 40 outside window mode, show running.
            // For example, status 25 ends in the final else and shows runningFragment.
            if (currentOrder.status < 10) {
                switchFragment(sendingFragment);
                // The prepay panel appears only for an order that needs prepayment and is unpaid.
                // Otherwise a pay dialog left open from earlier is closed.
                if (currentOrder.prepayment && !currentOrder.paid) {
                    showPrePay(currentOrder);
                } else {
                    prePayLayout.setVisibility(View.GONE);
                    if (payDialog != null && payDialog.isShowing()) {
                        payDialog.dismiss();
                    }
                }
                LatLng startLatLng = new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng());
                LatLng endLatLng = new LatLng(currentOrder.getEndLat(), currentOrder.getEndLng());
                // The route result comes back through showPath. It draws the line, and on this
                // step it feeds showLeft but does not ask for a price.
                presenter.routePlanByRouteSearch(startLatLng, endLatLng);
            } else if (currentOrder.status == 30) {
                switchFragment(finishFragment);
            } else if (currentOrder.status == 40 && isWindow) {
                resetToPlace();
            } else {
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                }
                bottomContainer.setVisibility(View.VISIBLE);
                if (currentOrder.status == 35) {
                    requestRewardRecord();
                } else if (currentOrder.status == 45) {
                    onCancelOrderSuc();
                } else {
                    switchFragment(runningFragment);
                }
            }
        }
    }

    /**
     * Sends paySave with type 2 and the stored passenger phone, driver id and name. A record with
     * a positive id opens the reward dialog, whose dismissal leads to evaluation. A null record,
     * an id of 0 or less, or an error goes straight to evaluation.
     */
    private void requestRewardRecord() {
        if (rewardRequesting) return;
        rewardRequesting = true;
        Observable obtain = ApiClient.getInstance().createApi(AppConfig.HOST, ZhuancheService.class)
                .paySave(2, XApp.getPreferences().getString("passenger_phone", ""), XApp.getPreferences().getLong("driverId", 0L), XApp.getPreferences().getString("passenger_name", ""))
                .compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

        rxManager.add(obtain.subscribe(new ProgressSubscriber(getContext(), false, false, new HaveErrSubscriberListener<RecordResource>() {
            @Override
            public void onNext(RecordResource recordResource) {
                onRecordLoaded(recordResource);
            }

            public void onRecordLoaded(RecordResource recordResource) {
                rewardRequesting = false;
                if (recordResource != null && recordResource.id > 0) {
                    // Posted to the bottom container's queue, so the dialog is shown after the
                    // current callback has returned.
                    bottomContainer.post(() -> showReward(recordResource));
                } else {
                    goToEvaluation();
                }
            }

            private void showReward(RecordResource resource) {
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(getContext());
                }
                rewardDialog.bindResource(resource);
                // The listener is set again on each show, so closing the reused dialog always
                // leads on to goToEvaluation.
                rewardDialog.setOnDismissListener(this::onRewardDismissed);
                if (!rewardDialog.isShowing()) {
                    rewardDialog.show();
                }
            }

            private void onRewardDismissed(DialogInterface dialog) {
                goToEvaluation();
            }

            @Override
            public void onError(int code) {
                rewardRequesting = false;
                goToEvaluation();
            }
        })));
    }

    /**
     * Returns early while the reward dialog is visible, so evaluation waits until that dialog is
     * closed. In window mode, orders whose id is listed in the eva_ids preference skip the
     * evaluation screen. Every path that gets past the first check ends in finishOrRestore.
     */
    private void goToEvaluation() {
        if (rewardDialog != null && rewardDialog.isShowing()) {
            return;
        }
        if (isWindow) {
            String eva_ids = XApp.getPreferences().getString("eva_ids", "");
            List<String> evaList = new ArrayList<>();
            if (!TextUtils.isEmpty(eva_ids)) {
                Gson gson = new Gson();
                // eva_ids holds a JSON array of order ids as strings. This method only reads it
                // and never adds to it.
                evaList.addAll(gson.<List<String>>fromJson(eva_ids, new TypeToken<ArrayList<String>>() {
                }.getType()));
            }
            if (!evaList.contains(String.valueOf(currentOrder.orderId))) {
                //弹起评价界面
                Intent intent = new Intent(getContext(), EvaActivity.class);
                intent.putExtra("orderId", currentOrder.orderId);
                intent.putExtra("driverPhoto", currentOrder.getDriverPhoto());
                intent.putExtra("driverName", currentOrder.driverNickName);
                startActivity(intent);
            }
        }else{
            Intent intent = new Intent(getContext(), EvaActivity.class);
            intent.putExtra("orderId", currentOrder.orderId);
            intent.putExtra("driverPhoto", currentOrder.getDriverPhoto());
            intent.putExtra("driverName", currentOrder.driverNickName);
            startActivity(intent);
        }

        finishOrRestore();
    }

    private void setActivityTitle(String titleText) {
        // Does nothing unless the host is ZhuancheActivity, so an embedded fragment keeps the
        // host's own title.
        if (isInZhuancheActivity()) {
            ((ZhuancheActivity) (activity))
                    .setTitle(titleText);
        }
    }

    private void setActivityFlag(boolean show) {
        if (isInZhuancheActivity()) {
            ((ZhuancheActivity) (activity))
                    .setToolbarAction(show);
        }
    }

    @Override
    public View getEmptyView() {
        return toolbarView;
    }

    @Override
    public void initToolbar() {
        setActivityFlag(true);

        if (getCurrentFragment() instanceof PlaceFragment) {
            toolbarView.setOnClickListener(this::onPlaceToolbarClick);
            // The place step also redraws the center pin. That call does nothing before the map
            // has loaded.
            addCenterMarker();
        } else if (getCurrentFragment() instanceof CreateFragment) {
            toolbarView.setOnClickListener(this::onCreateToolbarClick);
        } else if (getCurrentFragment() instanceof SendIngFragment) {
            toolbarView.setOnClickListener(this::onSendingToolbarClick);
            setActivityTitle("等待接单");
        } else if (getCurrentFragment() instanceof RunningFragment || getCurrentFragment() instanceof FinishFragment) {
            setActivityFlag(false);

            toolbarView.setOnClickListener(this::onRunningToolbarClick);
            // Relies on an order being set, which holds because the running and finish steps are
            // only shown when currentOrder is non-null.
            if (getCurrentOrder().status == 10) {
                setActivityTitle("等待中");
            } else if (getCurrentOrder().status == 15) {
                setActivityTitle("等待中");
            } else if (getCurrentOrder().status == 20) {
                setActivityTitle("等待中");
            } else if (getCurrentOrder().status == 25) {
                setActivityTitle("行程中");
            } else if (getCurrentOrder().status == 30) {
                setActivityTitle("行程结束");
            } else if (getCurrentOrder().status == 35) {
                setActivityTitle("行程结束");
            } else {
                setActivityTitle("行程结束");
            }
        }
    }

    private void onPlaceToolbarClick(View view) {
        actFinish();
    }

    private void onCreateToolbarClick(View view) {
        actFinish();
    }

    private void onSendingToolbarClick(View view) {
        actFinish();
    }

    private void onRunningToolbarClick(View view) {
        actFinish();
    }

    @Override
    public void finishOrRestore() {
        Log.e("ZhuancheFragment", "finishOrRestore");
        if (isInZhuancheActivity()) {
            activity.finish();
        } else {
            resetToPlace();
        }
    }

    public boolean isInZhuancheActivity() {
        return activity != null && activity instanceof ZhuancheActivity;
    }

    @Override
    public void initView() {
        mapView = contentView.findViewById(R.id.map_view);
        bottomContainer = contentView.findViewById(R.id.bottom_control_fragment);

        toolbarView = contentView.findViewById(R.id.zhuanche_v);
        prePayConfirmButton = contentView.findViewById(R.id.pre_confirm_pay);
        prePayLayout = contentView.findViewById(R.id.pre_pay_layout);
        prePayMoney = contentView.findViewById(R.id.pre_pay_money);
        closePrePayView = contentView.findViewById(R.id.close_prepay);

        cancelPrePayButton = contentView.findViewById(R.id.cancel_pre_pay_order);

        fragmentBridge = new ActFragmentBridge() {
            // Type 0 asks for the start, and any other value asks for the end. The type is also
            // the request code, so onActivityResult handles it in its 0 and 1 branches, while the
            // screen itself receives 1 or 2. Nothing opens before the first location fix arrives.
            @Override
            public void toChosePlace(int type) {
                if (lastLoc == null) {
                    Toast.makeText(getContext(), "定位中,请稍后..", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), PlaceActivity.class);
                if (type == 0) {
                    intent.putExtra("hint", "请选择起点");
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("hint", "请选择终点");
                    intent.putExtra("type", 2);
                }

                startActivityForResult(intent, type);
            }

            // Turns location following back on and drops the region override, then recenters for
            // the current step. The place step goes to the own fix. The other steps fit the start
            // and end (plus the driver, if known), using startPlace and endPlace for the create
            // step and the order for the rest.
            @Override
            public void locRefresh() {
                if (lastLoc == null) return;
                followLocation = true;

                regionCompanyInfo = null;

                if (currentFragment instanceof PlaceFragment) {
                    moveCameraToLocation();
                } else if (currentFragment instanceof CreateFragment) {
                    addStartAndEndZoomLoc(new LatLng(startPlace.lat, startPlace.lng), new LatLng(endPlace.lat, endPlace.lng));
                } else if (currentFragment instanceof SendIngFragment) {
                    addStartAndEndZoomLoc(new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng()),
                            new LatLng(currentOrder.getEndLat(), currentOrder.getEndLng()));
                } else if (currentFragment instanceof RunningFragment || currentFragment instanceof FinishFragment) {
                    addStartAndEndZoomLoc(new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng()),
                            new LatLng(currentOrder.getEndLat(), currentOrder.getEndLng()));
                }
            }

            @Override
            public void createOrder(long bookTime, Double budgetFee, boolean prepayment, long businessId, long companyId,
                                    long modelId, String passengerName, String passengerPhone, int isTaxiNormal) {

                // A fix with accuracy above 500 and location type 6 asks for confirmation first.
                // Confirming continues exactly as the direct path does, and declining resets to
                // the place step.
                if (EmUtil.getLastLoc().accuracy > 500 && EmUtil.getLastLoc().locationType == 6) {
                    //定位精度过低 如果还是用定位模式的话
                    new MsgDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage("当前定位准确度较低,请确认您的上下车点位置。")
                            .setPositiveButton("我知道了", () -> createOrderAfterConfirm(bookTime, budgetFee, prepayment, businessId, companyId,
                                    modelId, passengerName, passengerPhone, isTaxiNormal))
                            .setNegativeButton("取消下单", () -> resetToPlace())
                            .create()
                            .cancelable(false)
                            .showDialog();
                } else {
                    doCreateOrder(bookTime, budgetFee, prepayment, businessId, companyId,
                            modelId, passengerName, passengerPhone, isTaxiNormal);
                }
            }

            private void createOrderAfterConfirm(long bookTime, Double budgetFee, boolean prepayment, long businessId, long companyId, long modelId, String passengerName, String passengerPhone, int isTaxiNormal) {
                doCreateOrder(bookTime, budgetFee, prepayment, businessId, companyId,
                        modelId, passengerName, passengerPhone, isTaxiNormal);
            }

            // Forwards to the outer resetToPlace so the dialog callbacks inside the bridge can
            // call it by its short name.
            private void resetToPlace() {
                ZhuancheFragment.this.resetToPlace();
            }

            private void doCreateOrder(long bookTime, Double budgetFee, boolean prepayment, long businessId, long companyId, long modelId, String passengerName, String passengerPhone, int isTaxiNormal) {
                // A latitude or longitude of exactly 0.0 counts as "no start found yet" and stops
                // order creation with a message.
                if (startPlace.lat == 0.0 || startPlace.lng == 0.0) {
                    ToastUtil.showMessage(getContext(), "获取起点失败,请重试");
                    return;
                }

                // The route is sent as a two-item JSON list. The start has sort 0 and type 1, the
                // end has sort 1 and type 3.
                MapPositionModel start = new MapPositionModel();
                start.setLatitude(startPlace.lat);
                start.setLongitude(startPlace.lng);
                start.setAddress(startPlace.address);
                start.setDetailAddress(startPlace.detailAddr);
                start.setCity(startPlace.city);
                start.setSort(0);
                start.setType(1);

                MapPositionModel end = new MapPositionModel();
                end.setLatitude(endPlace.lat);
                end.setLongitude(endPlace.lng);
                end.setAddress(endPlace.address);
                end.setDetailAddress(endPlace.detailAddr);
                end.setCity(endPlace.city);
                end.setSort(1);
                end.setType(3);

                List<MapPositionModel> positions = new ArrayList<>();
                positions.add(start);
                positions.add(end);

                String positionJson = new Gson().toJson(positions);

                long passengerId = EmUtil.getPasId();
                // The straight-line distance from the chosen start to the last fix. Above 200 m
                // the passenger must confirm in the dialog below.
                double distanceFromLastFix = MapUtil.getLineDistance(
                        new LatLng(start.getLatitude(), start.getLongitude()),
                        new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude));

                double lineMeter = MapUtil.getLineDistance(
                        new LatLng(start.getLatitude(), start.getLongitude()),
                        new LatLng(end.getLatitude(), end.getLongitude()));

                // Uses the etaSeconds value last set by showLeft, with integer division. For
                // example, 250 s gives 4 min, and the initial -1 gives 0, which is raised to 1.
                // lineKm keeps two decimals, so 1234.5 m becomes 1.23, and 0 becomes 0.01.
                estimateMinutes = etaSeconds / 60;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                lineKm = Double.parseDouble(decimalFormat.format(lineMeter / 1000));
                if (estimateMinutes == 0) {
                    estimateMinutes = 1;
                }
                if (lineKm <= 0) {
                    lineKm = 0.01;
                }


                // More than 200 m asks the passenger to confirm before the order is sent.
                if (distanceFromLastFix > 200.0) {
                    View errorDistanceView = LayoutInflater.from(getContext())
                            .inflate(R.layout.dialog_distance, bottomContainer, false);

                    new ViewDialog(getContext(), errorDistanceView) {
                        @Override
                        public void bindView(View dialogView) {
                            TextView errorTv = dialogView.findViewById(R.id.dialog_distance_error);
                            TextView successTv = dialogView.findViewById(R.id.dialog_distance_success);

                            // The error button abandons the order and goes back to the place step.
                            // The success button sends the same values as the direct path below.
                            errorTv.setOnClickListener(this::onDistanceErrorClick);
                            successTv.setOnClickListener(v -> {
                                // couponId and couponFee are fields, so their values are read when
                                // the button is pressed, not when the dialog is built.
                                presenter.createOrder(bookTime, budgetFee, businessId, companyId, couponId,
                                        couponFee, modelId, passengerId, passengerName, positionJson, passengerPhone,
                                        prepayment, estimateMinutes, lineKm, isTaxiNormal);
                                dismissDialog();
                            });
                        }

                        private void onDistanceErrorClick(View view) {
                            resetToPlace();
                            dismissDialog();
                        }
                    }.showDialog();
                } else {
                    presenter.createOrder(bookTime, budgetFee, businessId, companyId, couponId,
                            couponFee, modelId, passengerId, passengerName, positionJson, passengerPhone,
                            prepayment, estimateMinutes, lineKm, isTaxiNormal);
                }
            }

            @Override
            public void cancelOrder() {
                if (currentOrder != null) {
                    Intent intent = new Intent(getContext(), CancelActivity.class);
                    intent.putExtra("orderId", currentOrder.orderId);
                    intent.putExtra("orderType", "special");
                    startActivityForResult(intent, 1014);
                }
            }

            @Override
            public void queryPrice(Long businessId, Long companyId, Long modelId) {
                // Passed to presenter.queryPrice from showPath once the route search returns.
                priceBusinessId = businessId;
                priceCompanyId = companyId;
                priceModelId = modelId;

                LatLng startLatLng = new LatLng(startPlace.lat, startPlace.lng);
                LatLng endLatLng = new LatLng(endPlace.lat, endPlace.lng);
                presenter.routePlanByRouteSearch(startLatLng, endLatLng);
            }

            @Override
            public void showDialog(Context context) {
                showPayDialog(false, context);
            }

            @Override
            public void choseCoupon() {
                // The coupon screen is looked up by class name at run time. If the class is
                // missing, the stack trace is printed and nothing opens. An OK result under code
                // 1011 stores the chosen couponId and asks for a new quote.
                try {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Class.forName("com.evterel.personal.activity.SelectCouponActivity"));
                    intent.putExtra("serviceType", "special");
                    ZhuancheFragment.this.startActivityForResult(intent, 1011);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };

        // The cancel button on the prepay panel opens the same cancel screen as the bridge's
        // cancelOrder.
        cancelPrePayButton.setOnClickListener(this::onCancelPrePayClick);
    }

    private void onCancelPrePayClick(View view) {
        fragmentBridge.cancelOrder();
    }

    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getContext()));
        // The first location draw and the center pin wait for this callback, because they need the
        // map to be loaded.
        aMap.setOnMapLoadedListener(this::onMapLoaded);
        aMap.setOnMapTouchListener(this::onMapTouch);
        // Registered always; the start point follows the camera only while the place step is
        // shown, including after an order from the arguments ends.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                // On the place step, each time the camera stops the start moves to the new map
                // center. The address comes back through getGeoAddress and the nearby drivers
                // through showNearDriver. A pending skipNextCameraChange uses up exactly one stop
                // instead.
                if (currentFragment instanceof PlaceFragment) {
                    if (skipNextCameraChange) {
                        skipNextCameraChange = false;
                        return;
                    }
                    startPlace.lat = position.target.latitude;
                    startPlace.lng = position.target.longitude;
                    presenter.getAddressByLatlng(new LatLng(startPlace.lat, startPlace.lng));
                    presenter.queryNearDriver(startPlace.lat, startPlace.lng);
                }
            }
        });
    }

    /**
     * Draws the saved fix through receiveLoc and adds the center pin. If a different region is in
     * force, it then moves to that region at zoom 16, which the camera listener turns into the
     * start point.
     */
    private void onMapLoaded() {
        mapLoaded = true;
        receiveLoc(lastLoc);
        addCenterMarker();
        if (regionCompanyInfo != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(regionCompanyInfo.lat, regionCompanyInfo.lon), 16));
        }
    }

    private void onMapTouch(MotionEvent e) {
        // Only drag moves stop the following. A plain tap leaves followLocation as it is.
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            followLocation = false;
        }
    }

    @Override
    public void getGeoAddress(String address, String detailAddr) {
        if (currentFragment instanceof PlaceFragment) {
            startPlace.address = address;
            startPlace.detailAddr = detailAddr;
            ((PlaceFragment) currentFragment).setStartPlace(startPlace.address);
        }
    }

    @Override
    public void addCenterMarker() {

        List<HomeInfo> infos = new ArrayList<>();
        String homeListStr = XApp.getPreferences().getString("homeList", "");
        if (!TextUtils.isEmpty(homeListStr)) {
            Gson gson = new Gson();
            infos.addAll(gson.<List<HomeInfo>>fromJson(homeListStr, new TypeToken<List<HomeInfo>>() {
            }.getType()));
        }

        if (!mapLoaded || lastLoc == null) return;
        if (!(currentFragment instanceof PlaceFragment)) return;
        if (centerMarker != null) {
            centerMarker.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.zhuanche_center_marker, null);

        LinearLayout driverLl = view.findViewById(R.id.driver_ll);
        if (infos.size() == 0) {
            driverLl.setVisibility(View.GONE);
        }

        LinearLayout driverNumCon = view.findViewById(R.id.driver_num_con);
        TextView driverNum = view.findViewById(R.id.driver_num);

        View line = view.findViewById(R.id.line);

        driverNumCon.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

        driverNum.setText(String.valueOf(nearDriverMarkers.size()));

        // Anchor (0.5, 1) puts the bottom middle of the pin view on its position. zIndex 1001
        // draws it above markers with a lower z-index.
        centerMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1)
                .zIndex(1001)
                .icon(BitmapDescriptorFactory.fromView(view)));

        // Width and height are 0 before layout, so the view is measured with unconstrained specs
        // as a fallback. For example, a 1080 by 1920 map puts the pin at pixel (540, 960).
        int viewWidth = mapView.getWidth();
        if (viewWidth == 0) {
            mapView.measure(0, 0);
            viewWidth = mapView.getMeasuredWidth();
        }

        int viewHeight = mapView.getHeight();
        if (viewHeight == 0) {
            mapView.measure(0, 0);
            viewHeight = mapView.getMeasuredHeight();
        }

        // Pins the marker to that screen pixel, so it stays at the center while the camera moves
        // and the onCameraChangeFinish target matches its tip.
        centerMarker.setPositionByPixels(viewWidth / 2, viewHeight / 2);
    }

    @Override
    public void createOrderSuc(ZhuancheOrder createOrder) {
        currentOrder = createOrder;
        switchFragment(sendingFragment);
        if (createOrder.prepayment && !createOrder.paid) {
            showPrePay(createOrder);
        }
    }

    @Override
    public void addStartAndEndZoomLoc(LatLng start, LatLng end) {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (centerMarker != null) {
            centerMarker.remove();
        }
        MarkerOptions qi = new MarkerOptions();
        qi.position(start);
        qi.draggable(false);
        qi.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_taxi_map_qi)));
        qi.setFlat(true);
        startMarker = aMap.addMarker(qi);
        MarkerOptions end_ = new MarkerOptions();
        end_.position(end);
        end_.draggable(false);
        end_.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_taxi_map_zhong)));
        end_.setFlat(true);
        endMarker = aMap.addMarker(end_);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(start);
        builder.include(end);
        if (driverLatLng != null) {
            builder.include(driverLatLng);
        }
        if (getContext() != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(
                    builder.build(), DensityUtil.dp2px(getContext(), 50),
                    DensityUtil.dp2px(getContext(), 50), DensityUtil.dp2px(getContext(), 110),
                    DensityUtil.dp2px(getContext(), 220)));
        }
    }

    @Override
    public void onCancelOrderSuc() {
        if (driverMarker != null) {
            driverMarker.destory();
            driverMarker = null;
        }
        if (currentOrder != null) {
            String cancel_ids = XApp.getPreferences().getString("cancel_ids", "");
            List<String> cancelList = new ArrayList<>();
            if (!TextUtils.isEmpty(cancel_ids)) {
                Gson gson = new Gson();
                cancelList.addAll(gson.<List<String>>fromJson(cancel_ids, new TypeToken<ArrayList<String>>() {
                }.getType()));
            }
            if (!cancelList.contains(String.valueOf(currentOrder.orderId))) {
                cancelList.add(String.valueOf(currentOrder.orderId));
                XApp.getEditor().putString("cancel_ids", new Gson().toJson(cancelList)).apply();
                showCancelOrderDialog();
            } else {
                finishOrRestore();
            }
        } else {
            finishOrRestore();
        }
    }

    public void showCancelOrderDialog() {
        // Built once and reused. It cannot be dismissed by back or by an outside touch, so the
        // only way out is the button, which clears the driver position and calls finishOrRestore.
        if (cancelDialog == null) {
            cancelDialog = new AlertDialog.Builder(getContext())
                    .setMessage("当前订单已取消")
                    .setPositiveButton("确定", this::onCancelOrderConfirm)
                    .create();

            cancelDialog.setCancelable(false);
            cancelDialog.setCanceledOnTouchOutside(false);
        }

        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    private void onCancelOrderConfirm(DialogInterface dialog, int which) {
        driverLatLng = null;
        dialog.dismiss();
        finishOrRestore();
    }

    @Override
    public void orderNotExist() {
        onCancelOrderSuc();
    }

    @Override
    public void showPrePay(ZhuancheOrder createOrder) {
        prePayLayout.setVisibility(View.VISIBLE);
        prePayMoney.setText(createOrder.orderFee.budgetFee + "元");
        prePayConfirmButton.setOnClickListener(this::onPrePayConfirmClick);
        closePrePayView.setOnClickListener(this::onClosePrePayClick);
    }

    private void onPrePayConfirmClick(View view) {
        showPayDialog(true, getContext());
    }

    private void onClosePrePayClick(View view) {
        prePayLayout.setVisibility(View.GONE);
        resetToPlace();
    }


    @Override
    public void showStatus(String status) {
        if (placeFragment != null) {
            placeFragment.setTitleVisible(status);
        }
    }


    String distanceText;
    String etaText;

    @Override
    public void showDriverLoc(long orderId, double lat, double lng, float bearing, String obdStatus) {
        Log.e("taxiActivity", "orderId:" + orderId + "  driverLat:" + lat + "  driverLng:" + lng + "  bearing:" + bearing + "  serviceType:" + obdStatus);
        if (currentOrder != null && currentOrder.orderId == orderId) {
            if (currentOrder.status != 5) {
                showDriveMarker(lat, lng, bearing);
            }
        }
    }

    @Override
    public void showOrder(ZhuancheOrder order) {
        currentOrder = order;
        initFragment();
        initToolbar();
    }

    /**
     * 显示司机固定图标到界面
     *
     * @param lat
     * @param lng
     * @param bearing
     */
    @Override
    public void showDriveMarker(double lat, double lng, float bearing) {
        // The first call creates the marker. Later calls move it smoothly over 3000 ms. The
        // rotation is 360 minus the heading plus the camera bearing, so heading 90 with a north-up
        // camera gives 270. Up to status 20 the route goes from the driver to the pickup, after
        // that to the destination. showPath then updates the distance and ETA, and driverLatLng
        // joins later bounds fits.
        LatLng latLng = new LatLng(lat, lng);
        if (driverMarker == null) {
            MarkerOptions drive = new MarkerOptions();
            drive.position(latLng);
            drive.draggable(false);
            drive.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_zhuanche_car_pos)));
            drive.rotateAngle(360 - bearing + aMap.getCameraPosition().bearing);
            driverMarker = new MySmoothMarker(aMap, drive);
        } else {
            driverMarker.startMove(latLng, 3000, true);
            Marker marker = driverMarker.getMarker();
            if (marker != null) {
                marker.setRotateAngle(360 - bearing + aMap.getCameraPosition().bearing);
                marker.setDraggable(false);
                marker.setInfoWindowEnable(true);
                marker.setClickable(false);
                marker.setAnchor(0.5f, 0.5f);
            }
        }
        LatLng endLatLng;
        if (currentOrder.status <= 20) {
            endLatLng = new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng());
        } else {
            endLatLng = new LatLng(currentOrder.getEndLat(), currentOrder.getEndLng());
        }
        presenter.routePlanByRouteSearch(latLng, endLatLng);

        driverLatLng = latLng;
    }

    @Override
    public void showZcBusType(List<ZcBusiness> zcBusinesses) {
        if (placeFragment != null) {
            placeFragment.setBusinesses(zcBusinesses);
        }
    }

    @Override
    public void showBudgetFee(BudgetBean data) {
        this.budgetBean = data;
        couponId = data.couponId;
        couponFee = data.couponFee;
        createFragment.showBudget(data);

    }

    @Override
    public void showPayDialog(boolean isPrePay, Context context) {
        if (payDialog != null && payDialog.isShowing()) {
            if (currentOrder.orderFee != null) {
                payMoneyView.setText("¥" + (isPrePay ? currentOrder.orderFee.budgetFee : currentOrder.orderFee.shouldPay));
            }
            return;
        }
        payDialog = new Dialog(getContext(), R.style.PayBottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pay_bottom_dialog, null);

        View viewById = root.findViewById(R.id.wechat_pay_tv);
        View alipay = root.findViewById(R.id.alipay_pay_tv);
        View yuePay = root.findViewById(R.id.yue_pay_tv);

        if (!XApp.getPreferences().getBoolean("SP_PAY_WX", true)) {
            viewById.setVisibility(View.GONE);
        }
        if (!XApp.getPreferences().getBoolean("SP_PAY_ZFB", true)) {
            alipay.setVisibility(View.GONE);
        }
        if (!XApp.getPreferences().getBoolean("SP_PAY_BALANCE", true)) {
            yuePay.setVisibility(View.GONE);
        }


        viewById.setOnClickListener((View v) -> payWithWechat(isPrePay, v));

        alipay.setOnClickListener(v -> payWithAlipay(isPrePay, v));

        yuePay.setOnClickListener(v -> payWithBalance(isPrePay, v));

        root.findViewById(R.id.btn_cancel).setOnClickListener(this::onPayDialogCancel);
        payMoneyView = root.findViewById(R.id.money);
        if (currentOrder.orderFee != null) {
            payMoneyView.setText("¥" + (isPrePay ? currentOrder.orderFee.budgetFee : currentOrder.orderFee.shouldPay));
        }
        payDialog.setContentView(root);
        Window dialogWindow = payDialog.getWindow();
        // Pins the window to the bottom at full screen width, with a height equal to the content's
        // measured height.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.show();
    }

    /**
     * Each channel sends the order id, a channel code and the prepay flag. The outcome arrives
     * through paySuc or payFail, and wxPayResult maps a WxPayEvent onto the same two methods.
     */
    private void payWithWechat(boolean isPrePay, View v) {
        presenter.payOrder(currentOrder.orderId, "CHANNEL_APP_WECHAT", isPrePay);
    }

    private void payWithAlipay(boolean isPrePay, View v) {
        presenter.payOrder(currentOrder.orderId, "CHANNEL_APP_ALI", isPrePay);
    }

    private void payWithBalance(boolean isPrePay, View v) {
        presenter.payOrder(currentOrder.orderId, "PAY_PASSENGER_BALANCE", isPrePay);
    }

    private void onPayDialogCancel(View v) {
        payDialog.cancel();
    }

    @Override
    public void paySuc() {
        prePayLayout.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        payDialog.dismiss();
        if (currentOrder.status < 30) {
            switchFragment(sendingFragment);
        } else {
            presenter.queryOrderInTime(currentOrder.orderId);
        }
    }

    @Override
    public void payFail() {
        prePayLayout.setVisibility(View.GONE);
    }

    LatLng driverLatLng;

    @Override
    public void showNearDriver(List<NearDriver> nearDrivers) {
        boolean needZoom = false;
        if (nearDrivers.size() != nearDriverMarkers.size()) {
            needZoom = true;
        }
        for (Marker marker : nearDriverMarkers) {
            marker.remove();
        }
        nearDriverMarkers.clear();

        for (NearDriver nearDriver : nearDrivers) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(nearDriver.lat, nearDriver.lng));
            options.draggable(false);
            options.rotateAngle(360 - nearDriver.bearing + aMap.getCameraPosition().bearing);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_zhuanche_car_pos)));
            options.setFlat(true);
            Marker marker = aMap.addMarker(options);
            nearDriverMarkers.add(marker);
        }
        if (needZoom) {
            addCenterMarker();
        }
    }

    @Override
    public void showLeft(int distance, int duration) {
        etaSeconds = duration;
        if ((distance / 1000) >= 1) { //超过1km
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            distanceText = "距离<font color='red'><b><tt>" + decimalFormat.format(distance / 1000d) + "</tt></b></font>千米";
        } else {
            distanceText = "距离<font color='red'><b><tt>" + distance + "</tt></b></font>米";
        }

        int min = duration / 60;
        int h = min / 60;
        int m = min % 60;
        if (h > 0) {
            etaText = "预计<font color='red'><b><tt>" + h + "</tt></b></font>时<font color='red'><b><tt>" + m + "</tt></b></font>分到达";
        } else {
            etaText = "预计<font color='red'><b><tt>" + m + "</tt></b></font>分到达";
        }

        if (driverMarker != null) {
            driverMarker.getMarker().setSnippet(distanceText);
            driverMarker.getMarker().setTitle(etaText);
            driverMarker.getMarker().showInfoWindow();
        }
    }

    DriveRouteOverlay routeOverlay;

    @Override
    public void showPath(DriveRouteResult driveRouteResult) {
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        if (currentFragment instanceof PlaceFragment) return;

        routeOverlay = new DriveRouteOverlay(getContext(),
                this.aMap, driveRouteResult.getPaths().get(0),
                driveRouteResult.getStartPos(),
                driveRouteResult.getTargetPos(), null);
        routeOverlay.setNodeIconVisibility(false);
        routeOverlay.setColorfulLine(false);
        routeOverlay.addToMap();

        float distance = 0;
        float duration = 0;
        for (DriveStep step : driveRouteResult.getPaths().get(0).getSteps()) {
            distance += step.getDistance();
            duration += step.getDuration();
        }

        if ((long) duration / 60 == 0) {
            duration = 60;
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The summed distance divided by 1000 and rounded to two places, with a floor of 0.01 so
        // the price query never gets zero.
        double miles = Double.parseDouble(decimalFormat.format(distance / 1000));
        if (miles <= 0) {
            miles = 0.01;
        }

        if (currentFragment instanceof CreateFragment) {
            presenter.queryPrice(priceBusinessId, priceCompanyId, miles, priceModelId, (long) duration / 60,couponId);
        }
        showLeft((int) distance, (int) duration);
    }

    @Override
    public void showPath(int[] trafficStatus, AMapNaviPath naviPath) {

    }

    /**
     * -1 until showLeft first runs. estimateMinutes and lineKm are filled when an order is
     * created.
     */
    int etaSeconds = -1;
    int estimateMinutes;
    double lineKm;

    private void switchFragment(Fragment fragment) {
        // Does nothing when the fragment is already current. On first use the child is added with
        // its class name as tag, then the previous child is hidden and the new one shown. Entering
        // the place step clears the nearby drivers and the route. initToolbar runs before commit,
        // so the title and click handler match the new step.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentFragment == fragment) {
            return;
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.bottom_control_fragment, fragment, fragment.getClass().getName());
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.show(fragment);
        currentFragment = fragment;

        if (currentFragment instanceof PlaceFragment) {
            showNearDriver(new ArrayList<>());
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
        }
        initToolbar();
        transaction.commit();
    }

    @Override
    public void beginLoad() {
        super.beginLoad();
        mapView.onResume();

        presenter.queryZcBusiness(EmUtil.getCompanyId());
        if (currentOrder != null) {
            presenter.queryOrderInTime(currentOrder.orderId);
        } else if (EmUtil.getIsLogin()) {
            presenter.getRunningOrder();
        }

        addCenterMarker();

        if (!wasLoggedIn && EmUtil.getIsLogin() && currentFragment instanceof CreateFragment) {
            //本来没登录,现在登录了,重新查询价格
            createFragment.updatePrice();
        }

        wasLoggedIn = EmUtil.getIsLogin();
    }

    @Override
    public void endLoad() {
        super.endLoad();
        Log.e("ZhuancheFragment", "onInvisible");
        mapView.onPause();
        presenter.cancelQueryInTime();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(WxPayEvent payEvent) {
        if (payEvent.isSuc()) {
            paySuc();
        } else {
            payFail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegionChange(RegionChangeEvent regionChangeEvent) {

        EmLoc lastLoc = EmUtil.getLastLoc();
        if (TextUtils.equals(lastLoc.cityCode, regionChangeEvent.companyInfo.cityCode)
                && TextUtils.equals(lastLoc.adCode, regionChangeEvent.companyInfo.adCode)) {
            regionCompanyInfo = null;
        } else {
            regionCompanyInfo = regionChangeEvent.companyInfo;
        }
        if (currentFragment instanceof PlaceFragment) {
            moveCameraToLocation();
        }
    }

    /**
     * Zooms to 16 on the device fix, or on the region when one is overriding it, and sets
     * followLocation to match.
     */
    final void moveCameraToLocation() {
        if (regionCompanyInfo == null) {
            followLocation = true;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude), 16));
        } else {
            followLocation = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(regionCompanyInfo.lat, regionCompanyInfo.lon), 16));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                PoiItem startItem = data.getParcelableExtra("poiItem");
                startPlace.lat = startItem.getLatLonPoint().getLatitude();
                startPlace.lng = startItem.getLatLonPoint().getLongitude();
                startPlace.address = startItem.getTitle();
                startPlace.city = startItem.getCityName();
                startPlace.detailAddr = startItem.getSnippet();
                placeFragment.setStartPlace(startPlace.address);
                // Setting the flag stops the animation to the picked start from reverse-geocoding
                // over the picked address. Turning following off stops later fixes from pulling
                // the camera away.
                skipNextCameraChange = true;
                followLocation = false;
                aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(startPlace.lat, startPlace.lng)));
            } else if (requestCode == 1) {
                PoiItem endItem = data.getParcelableExtra("poiItem");
                endPlace.lat = endItem.getLatLonPoint().getLatitude();
                endPlace.lng = endItem.getLatLonPoint().getLongitude();
                endPlace.address = endItem.getTitle();
                endPlace.detailAddr = endItem.getSnippet();
                endPlace.city = endItem.getCityName();
                placeFragment.setEndPlace(endPlace.address);
                // With a business selected, it moves on to the create step. Without one, the place
                // step stays up and the skip flag keeps the bounds fit from moving the start.
                if (placeFragment.getSelectedBusiness() != null) {
                    createFragment.bindBusiness(placeFragment.getSelectedBusiness());
                    switchFragment(createFragment);
                    followLocation = true;
                } else {
                    // The place step stays up, and the bounds fit below must not move the start.
                    skipNextCameraChange = true;
                }
                if (centerMarker != null) {
                    centerMarker.remove();
                }
                addStartAndEndZoomLoc(new LatLng(startPlace.lat, startPlace.lng), new LatLng(endPlace.lat, endPlace.lng));
            } else if (requestCode == 1011) {
                couponId = data.getLongExtra("couponId", 0);
                createFragment.updatePrice();
            } else if (requestCode == 1013) {
                PhoneUtil.UserPhone contact = PhoneUtil.handleResult(getContext(), resultCode, data);
                if (contact != null) {
                    createFragment.setPassenger(contact);
                }
            } else if (requestCode == 1014) {
                prePayLayout.setVisibility(View.GONE);
                finishOrRestore();
            }
        }
    }


    @Override
    public void onOrderStatusChange(long orderId, int status, String info) {
        if (currentOrder != null && orderId == currentOrder.orderId) {
            currentOrder.status = status;

            if (currentOrder.status == 1) {
                return;
            }

            if (currentOrder.status <= 20 && currentOrder.status > 1 || currentOrder.status == 25) {
                presenter.queryOrderInTime(orderId);
            } else if (currentOrder.status == 45) {
                onCancelOrderSuc();
            } else if (currentOrder.status == 30) {
                presenter.queryOrderInTime(orderId);
            } else if (currentOrder.status == 35) {
                presenter.queryOrderInTime(orderId);
            }
        }
    }

    @Override
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String status) {

    }

    @Override
    public void receiveLoc(EmLoc emLoc) {
        lastLoc = emLoc;

        if (currentOrder != null && currentOrder.status == 25) {
            if (locMarker != null) {
                locMarker.remove();
                locMarker = null;
            }

            return;
        }

        if (locMarker == null) {
            MarkerOptions loc = new MarkerOptions();
            loc.position(new LatLng(emLoc.latitude, emLoc.longitude));
            loc.draggable(false);
            loc.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_quanora_loc)));
            loc.setFlat(true);
            locMarker = aMap.addMarker(loc);
        } else {
            locMarker.setPosition(new LatLng(emLoc.latitude, emLoc.longitude));
        }
        locMarker.setAnchor(0.5f, 0.5f);
        markerTracker.setMarker(locMarker);
        if (followLocation && currentFragment instanceof PlaceFragment) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLoc.latitude, lastLoc.longitude), 16));
        }
    }

    @Override
    public void setLocPos(AMapLocation aMapLocation) {

    }

    @Override
    public void showCouponSize(int size) {

    }
}
