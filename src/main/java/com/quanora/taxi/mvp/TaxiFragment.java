/*
 * Runs the taxi-hailing flow on an AMap view. A bottom container shows one of four child screens:
 * place picking, order creation, waiting for a driver, or a trip in progress. Markers mark the
 * rider, the pickup, the destination, nearby cars and the assigned car. Child screens send user
 * actions through an ActFragmentBridge, which calls a TaxiPresenter for reverse geocoding, nearby
 * drivers, routes, order creation and order polling; the presenter gets this fragment as its view,
 * so its results can arrive through methods such as showOrder, showPath and showDriveMarker. The
 * current order and its status decide which child screen switchFragment shows, which title
 * initToolbar sets and which points the camera fits. initViews must run first because it builds
 * the presenter, bridge, map and child screens; beginLoad and endLoad resume and pause the map and
 * start or stop order polling.
 */
package com.quanora.taxi.mvp;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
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
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.evterel.common.CommonHelper;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.HomeMapActivity;
import com.evterel.common.entity.NearDriver;
import com.evterel.common.entity.RegionChangeEvent;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.MySmoothMarker;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.overlay.DriveRouteOverlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvoza.common.map.util.DriverTrackingHelper;
import com.quanora.taxi.R;
import com.quanora.taxi.entity.TaxiOrder;
import com.quanora.taxi.entity.TaxiPlace;
import com.quanora.taxi.infowindow.MapInfoWindowAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaxiFragment extends RxBaseFragment implements LocObserver, TaxiContract.View {

    /**
     * Clickable toolbar view returned by getActionView; initToolbar rebinds its click listener
     * each time the child screen changes.
     */
    private View actionView;

    TextureMapView mapView;

    FrameLayout bottomControlLayout;


    /**
     * Becomes true in onMapLoaded; until then addCenterMarker returns without drawing.
     */
    private boolean mapLoaded = false;

    /**
     * Read from the "isWindow" argument; it changes how initFragment handles status 40 and status
     * 35 orders.
     */
    private boolean isWindowMode;//是否是窗口模式打开

    AMap aMap;

    /**
     * When non-null, the camera centres on these coordinates instead of the rider's last location.
     * It is null whenever the last location's city and ad codes match the company's.
     */
    private CompanyInfo companyInfo;

    /**
     * When false, addStartAndEndZoomLoc and showNearDriver leave the camera where it is. Dragging
     * the map or a region mismatch clears it, and the locate button or centring on the rider sets
     * it again.
     */
    private boolean autoFitCamera = true;

    /**
     * Child screen currently shown; only switchFragment assigns it, and most callbacks branch on
     * its type.
     */
    Fragment currentFragment;

    PlaceFragment placeFragment;  //地址选择

    CreateFragment createFragment;  //创建订单界面

    SendIngFragment sendingFragment;  //等待接单

    RunningFragment runningFragment;  //进行中

    /**
     * Started at the end of initViews and stopped in onDestroy; receiveLoc hands it the rider
     * marker on every location update.
     */
    DriverTrackingHelper trackingHelper;

    /**
     * Built in initView, so it already exists when initFragment passes it to each child screen.
     */
    private ActFragmentBridge bridge;  //act与fragment通信

    TaxiPresenter presenter;

    /**
     * Filled either from the camera target while the place screen is shown or from the start-place
     * picker result.
     */
    TaxiPlace startPlace;  //起点地址
    TaxiPlace endPlace;  //终点地址

    /**
     * Seeded from EmUtil.getLastLoc and replaced on every receiveLoc. When it is null, place
     * picking and the centre marker are both refused.
     */
    private EmLoc lastLoc;  //上一个位置

    /**
     * Nearby-car markers; showNearDriver removes and rebuilds the whole list on each call.
     */
    private List<Marker> nearDriverMarkers = new ArrayList<>();

    /**
     * The assigned driver's car. The first showDriveMarker creates it, and backToPlace destroys it
     * and sets it back to null.
     */
    private MySmoothMarker carMarker;

    /**
     * Previous driver position. A route is planned only once a second position arrives, and
     * backToPlace resets it so a new order starts fresh.
     */
    LatLng lastDriverLatLng;

    /**
     * Pin fixed to the screen centre by pixels, so it stays in the middle while the map moves
     * under it.
     */
    Marker centerMarker;   //中心点

    private Marker startMarker, endMarker;

    Marker locMarker; //谁叫的车的位置标记

    /**
     * Current order; null means no order, and the place screen is shown.
     */
    TaxiOrder order;

    /**
     * Set after a start place is picked, so the camera animation that follows does not
     * reverse-geocode over the chosen address.
     */
    boolean skipNextCameraChange = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_taxi;
    }

    @Override
    public View getActionView() {
        return actionView;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Balanced by the unregister call in onDestroy; without it onRegionChange never fires.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            String taxiOrderJSON = getArguments().getString("taxiOrder");
            if (StringUtils.isNotBlank(taxiOrderJSON)) {
                // Removes every backslash and newline from the argument before Gson parses it into
                // the order.
                order = new Gson().fromJson(taxiOrderJSON.replaceAll("\\\\", "").replaceAll("\n", ""), TaxiOrder.class);
                // Removes the notification whose id is the order id cast to int.
                NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancel((int) order.orderId);
            }
            // isWindowMode is set only when arguments exist; otherwise it keeps its default of
            // false.
            isWindowMode = getArguments().getBoolean("isWindow", false);
        }

        presenter = new TaxiPresenter(getContext(), this);


        lastLoc = EmUtil.getLastLoc();


        // Uses the company position only if the company has a city or ad code and the last
        // location does not match both. Example: company city "A", rider city "B" gives
        // autoFitCamera false and a kept companyInfo. Matching codes, or two empty company codes,
        // take the else branch.
        if ((!TextUtils.isEmpty(EmUtil.getCompanyInfo().cityCode) || !TextUtils.isEmpty(EmUtil.getCompanyInfo().adCode)) &&
                !(TextUtils.equals(lastLoc.cityCode, EmUtil.getCompanyInfo().cityCode) &&
                        TextUtils.equals(lastLoc.adCode, EmUtil.getCompanyInfo().adCode))) {
            autoFitCamera = false;
            companyInfo = EmUtil.getCompanyInfo();
        } else {
            autoFitCamera = true;
            companyInfo = null;
        }


        startPlace = new TaxiPlace();
        endPlace = new TaxiPlace();


        // The order matters: initView finds mapView and builds the bridge, mapView.onCreate must
        // precede getMap, and initFragment needs both the bridge and aMap for its markers.
        initView();
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initFragment();
        initMap();

        trackingHelper = new DriverTrackingHelper(getContext());
        trackingHelper.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with mapView.onCreate in initViews, so the map view is released with the fragment.
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        trackingHelper.stop();
    }

    private void resetState() {

    }

    @Override
    public void beginLoad() {
        super.beginLoad();
        Log.e("TaxiFragment","onVisible");
        // Resumes the map when the fragment becomes visible; endLoad pauses it.
        mapView.onResume();

        // An order passed in as an argument is polled by id; otherwise a logged-in user's running
        // order is fetched, if there is one.
        if (order != null) {
            presenter.queryOrderInTime(order.orderId);
        } else if (EmUtil.getIsLogin()) {
            presenter.getRunningOrder();
        }

        // Draws only when the map has loaded and the place screen is current.
        addCenterMarker();
        resetState();
    }


    @Override
    public void endLoad() {
        super.endLoad();
        mapView.onPause();
        // Stops order polling while hidden, so updates do not keep arriving in the background.
        presenter.cancelQueryInTime();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegionChange(RegionChangeEvent regionChangeEvent) {
        EmLoc location = EmUtil.getLastLoc();
        if (TextUtils.equals(location.cityCode, regionChangeEvent.companyInfo.cityCode) &&
                TextUtils.equals(location.adCode, regionChangeEvent.companyInfo.adCode)) {
            companyInfo = null;
        } else {
            companyInfo = regionChangeEvent.companyInfo;
        }
        if (currentFragment instanceof PlaceFragment) {
            centerOnLocation();
        }
    }

    private void centerOnLocation() {
        // With no company position, the camera goes to the rider at zoom 16 and auto-fit is turned
        // back on. Otherwise it goes to the company coordinates, and auto-fit stays off.
        if (companyInfo == null) {
            autoFitCamera = true;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude), 16));
        } else {
            autoFitCamera = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(companyInfo.lat, companyInfo.lon), 16));
        }
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void initFragment() {
        if (placeFragment == null) {
            placeFragment = new PlaceFragment();
            placeFragment.setBridge(bridge);
        }
        if (createFragment == null) {
            createFragment = new CreateFragment();
            createFragment.setBridge(bridge);
        }

        if (sendingFragment == null) {
            sendingFragment = new SendIngFragment();
            sendingFragment.setBridge(bridge);
        }
        if (order != null) sendingFragment.setOrder(order);
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);

        }
        if (order != null) runningFragment.bindOrder(order);
        if (order != null)
            Log.e("TaxiFragment", "initFragment" + order.status);
        if (order == null) {
            FragmentTransaction fragmentTransaction = switchFragment(placeFragment);
            fragmentTransaction.commit();
        } else {
            // An order is shown, so nearby-car markers are taken off the map.
            if (nearDriverMarkers.size() != 0) {
                for (Marker marker : nearDriverMarkers) {
                    marker.remove();
                }
            }
            // Pickup and destination markers are drawn and the camera is fitted before the screen
            // is chosen.
            addStartAndEndZoomLoc(new LatLng(order.getStartLat(), order.getStartLng()), new LatLng(order.getEndLat(), order.getEndLng()));
            if (order.status < 10) {
                FragmentTransaction fragmentTransaction = switchFragment(sendingFragment);
                fragmentTransaction.commit();
                LatLng start = new LatLng(order.getStartLat(), order.getStartLng());
                LatLng end = new LatLng(order.getEndLat(), order.getEndLng());
                presenter.routePlanByRouteSearch(start, end);
            } else if (order.status == 30) {
                FragmentTransaction fragmentTransaction = switchFragment(runningFragment);
                fragmentTransaction.commit();
            } else if (order.status == 40 && isWindowMode) {
                backToPlace();
            } else {
                bottomControlLayout.setVisibility(View.VISIBLE);
                if (order.status == 35) {
                    if (isWindowMode) {
                        // In window mode the evaluation screen opens only if this order's id is
                        // not already in the "eva_ids" JSON list of id strings in preferences.
                        String json = XApp.getPreferences().getString("eva_ids", "");
                        List<String> evaid = new ArrayList<>();
                        if (!TextUtils.isEmpty(json)) {
                            evaid.addAll(new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
                            }.getType()));
                        }
                        if (!evaid.contains(String.valueOf(order.orderId))) {
                            Intent intent = new Intent(getContext(), EvaActivity.class);
                            intent.putExtra("orderId", order.orderId);
                            intent.putExtra("driverPhoto", order.getDriverPhoto());
                            intent.putExtra("driverName", order.driverNickName);
                            startActivity(intent);
                        }

                    } else {
                        Intent intent = new Intent(getContext(), EvaActivity.class);
                        intent.putExtra("orderId", order.orderId);
                        intent.putExtra("driverPhoto", order.getDriverPhoto());
                        intent.putExtra("driverName", order.driverNickName);
                        startActivity(intent);
                    }
                    // After the evaluation screen is launched, the host closes, or the embedded
                    // map returns to place picking.
                    finishOrRestore();
                } else if (order.status == 45) {   //此订单已经取消的
                    onCancelOrderSuc();
                } else {
                    FragmentTransaction fragmentTransaction = switchFragment(runningFragment);
                    fragmentTransaction.commit();
                }
            }
        }
    }

    private void setToolbarTitle(String title) {
        // Titles and the menu change only when the host is TaxiActivity; when the fragment is
        // embedded elsewhere both calls do nothing.
        if (isHostTaxiActivity())
            ((TaxiActivity) activity).setToolbarTitle(title);
    }

    private void setBackButtonVisible(boolean visible) {
        if (isHostTaxiActivity()) {
            ((TaxiActivity) activity).setupRightMenu(visible);
        }
    }


    @Override
    public void initToolbar() {
        setBackButtonVisible(true);
        if (currentFragment instanceof PlaceFragment) {  //地址选择页面
            actionView.setOnClickListener(view -> onPlaceBackClick(view));
            setToolbarTitle("出租车");
            addCenterMarker();
        } else if (currentFragment instanceof CreateFragment) {  //创建订单
            setToolbarTitle("出租车");
            actionView.setOnClickListener(view -> onCreateBackClick(view));
        } else if (currentFragment instanceof SendIngFragment) {  //等待接单

            actionView.setOnClickListener(view -> onSendingBackClick(view));
            setToolbarTitle("等待接单");
        } else if (currentFragment instanceof RunningFragment) {
            setBackButtonVisible(false);
            actionView.setOnClickListener(view -> onRunningBackClick(view));
            if (order.status == 10) {   //已接单
                setToolbarTitle("已接单");
            } else if (order.status == 15) {   //前往预约地
                setToolbarTitle("前往预约地");
            } else if (order.status == 20) {   //到达预约地
                setToolbarTitle("到达预约地");
            } else if (order.status == 25) {   //前往目的地
                setToolbarTitle("前往目的地");
            } else if (order.status == 30) {   //到达目的地
                setToolbarTitle("到达目的地");
            } else if (order.status == 35) {   // 评价
                setToolbarTitle("未评价");
            } else {   //订单完成
                setToolbarTitle("已完成");
            }
        }
    }

    //地址选择返回按钮
    private void onPlaceBackClick(View view) {
        actFinish();
    }

    //创建订单返回按钮
    private void onCreateBackClick(View view) {
        actFinish();
    }

    //等待接单返回按钮
    private void onSendingBackClick(View view) {
        actFinish();
    }

    //进行中返回按钮
    private void onRunningBackClick(View view) {
        actFinish();
    }

    /**
     * False when the fragment is embedded in another activity; actFinish and finishOrRestore then
     * handle going back themselves.
     */
    public boolean isHostTaxiActivity() {
        return activity != null && activity instanceof TaxiActivity;
    }

    @Override
    public void initView() {
        actionView = contentView.findViewById(R.id.taxi_v);
        mapView = (TextureMapView) contentView.findViewById(R.id.map_view);
        bottomControlLayout = (FrameLayout) contentView.findViewById(R.id.bottom_control_fragment);

        // Single bridge shared by all four child screens; its methods run against this fragment's
        // fields, so they act on whatever screen and order are current.
        bridge = new ActFragmentBridge() {
            @Override
            public void toChosePlace(int type) {
                // Picking is refused until a location has been received.
                if (lastLoc == null) {
                    Toast.makeText(getContext(), "定位中,请稍后..", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), PlaceActivity.class);
                    if (type == 0) {
                        intent.putExtra("hint", "请选择起点");
                    } else {
                        intent.putExtra("hint", "请选择终点");
                    }
                    // The type doubles as the request code: onActivityResult treats 0 as the start
                    // place and 1 as the destination.
                    startActivityForResult(intent, type);
                }
            }

            @Override
            public void locRefresh() {   //定位按钮
                if (lastLoc == null) {
                    return;
                }
                autoFitCamera = true;
                companyInfo = null;
                if (currentFragment instanceof PlaceFragment) {
                    centerOnLocation();
                } else if (currentFragment instanceof CreateFragment) {
                    addStartAndEndZoomLoc(new LatLng(startPlace.lat, startPlace.lng), new LatLng(endPlace.lat, endPlace.lng));
                } else if (currentFragment instanceof SendIngFragment) {
                    addStartAndEndZoomLoc(new LatLng(order.getStartLat(), order.getStartLng()), new LatLng(order.getEndLat(), order.getEndLng()));
                } else if (currentFragment instanceof RunningFragment) {
                    addStartAndEndZoomLoc(new LatLng(order.getStartLat(), order.getStartLng()), new LatLng(order.getEndLat(), order.getEndLng()));
                }
            }

            @Override
            public void createOrder() {
                // Without a login the user is sent to log in, and no order is created.
                if (!EmUtil.getIsLogin()) {
                    CommonHelper.toLogin(getContext());
                    return;
                }
                // If the start place is more than 200 (in MapUtil.getLineDistance units) from the
                // rider's last location, the user must confirm. "Yes" creates the order anyway;
                // "No" returns to place picking.
                if (MapUtil.getLineDistance(new LatLng(startPlace.lat, startPlace.lng), new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude)) > 200) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("上车点距离当前位置较远，是否继续下单？")
                            .setPositiveButton("是", (dialogInterface, i) -> confirmCreate(dialogInterface, i))
                            .setNegativeButton("否", (dialogInterface, i) -> cancelCreate(dialogInterface, i));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    presenter.createOrder(startPlace, endPlace);
                }

            }

            private void confirmCreate(DialogInterface dialogInterface, int i) {
                presenter.createOrder(startPlace, endPlace);
            }

            private void cancelCreate(DialogInterface dialogInterface, int i) {
                backToPlace();
            }

            @Override
            public void cancelOrder() {   //取消订单
                Intent cancelIndent = new Intent(getContext(), CancelActivity.class);
                cancelIndent.putExtra("orderId", order.orderId);
                cancelIndent.putExtra("orderType", "taxi");
                startActivityForResult(cancelIndent, 1014);

            }
        };
    }

    @Override
    public void initMap() {
        // Turns off zoom buttons, rotation, tilt and the compass. Scaling around the map centre
        // keeps the centre pin on the camera target while zooming.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getContext()));
        aMap.setOnMapLoadedListener(() -> onMapLoaded());

        aMap.setOnMapTouchListener((motionEvent) -> onMapTouch(motionEvent));

        // The centre-follows-pickup listener acts only while the place screen is shown.
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    if (!(currentFragment instanceof PlaceFragment))
                        return;

                    if (skipNextCameraChange) {
                        skipNextCameraChange = false;
                        return;
                    }

                    startPlace.lat = cameraPosition.target.latitude;
                    startPlace.lng = cameraPosition.target.longitude;
                    presenter.getAddressByLatlng(new LatLng(startPlace.lat, startPlace.lng));
                    presenter.queryNearDriver(startPlace.lat, startPlace.lng);
                }
            });
    }

    private void onMapLoaded() {
        // Must be set before addCenterMarker is called, since that method returns early while it
        // is false. receiveLoc then draws the rider marker.
        mapLoaded = true;
        receiveLoc(lastLoc);
        addCenterMarker();
        if (companyInfo != null) {
            // Overrides the default camera with the company position when the rider is outside the
            // company's region.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(companyInfo.lat, companyInfo.lon), 16));
        }
    }

    private void onMapTouch(MotionEvent motionEvent) {
        // A drag turns off auto-fit, so later driver or order updates do not pull the camera away
        // from where the user moved it.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            autoFitCamera = false;
        }
    }

    @Override
    public void getGeoAddress(String address, String detailAddress) {
        // Results are ignored unless the place screen is shown, since geocoding can finish after
        // the user has moved on.
        if (currentFragment instanceof PlaceFragment) {
            startPlace.address = address;
            startPlace.detailAddr = detailAddress;
            ((PlaceFragment) currentFragment).setStartPlaceText(address);
        }
    }

    public void backToPlace() {
        // Removes every order marker and the car, so the place screen starts from an empty map
        // apart from the rider and the centre pin.
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (carMarker != null) {
            carMarker.destory();
            carMarker = null;
        }
        lastDriverLatLng = null;
        // switchFragment also clears nearby cars and the route overlay when it switches to the
        // place screen.
        switchFragment(placeFragment).commit();
        placeFragment.setEndPlaceText("");
        addCenterMarker();
        // The order is cleared and polling stopped before recentring, so later status pushes for
        // the old order are ignored.
        order = null;
        presenter.cancelQueryInTime();
        centerOnLocation();
    }


    //显示中心位置标记
    @Override
    public void addCenterMarker() {

        // Does nothing before the map loads, without a location, or off the place screen. It
        // removes the pickup and destination markers before drawing the pin.
        if (!mapLoaded || lastLoc == null) {
            return;
        }
        if (!(currentFragment instanceof PlaceFragment)) {
            return;
        }

        if (centerMarker != null) {
            centerMarker.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.taxi_center_marker, null);

        // Anchored at bottom centre (0.5, 1) so the pin's tip marks the centre; the z-index of
        // 1001 draws it above the other markers.
        centerMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1).zIndex(1001f).icon(BitmapDescriptorFactory.fromView(view)));

        // Before layout the view reports zero size, so it is measured unconstrained instead.
        // Example: a 1080x1920 map puts the pin at pixel (540, 960).
        int mapWidth = mapView.getWidth();
        if (mapWidth == 0) {
            mapView.measure(0, 0);
            mapWidth = mapView.getMeasuredWidth();
        }
        int mapHeight = mapView.getHeight();
        if (mapHeight == 0) {
            mapView.measure(0, 0);
            mapHeight = mapView.getMeasuredHeight();
        }
        centerMarker.setPositionByPixels(mapWidth / 2, mapHeight / 2);

    }

    //打车
    @Override
    public void createOrderSuc(TaxiOrder createdOrder) {
        // Only the current order and the screen change; the map markers stay as they were.
        order = createdOrder;
        switchFragment(sendingFragment).commit();
    }

    @Override
    public void addStartAndEndZoomLoc(LatLng startLatLng, LatLng endLatLng) {  //两点确定显示范围

        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (centerMarker != null) {
            centerMarker.remove();
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(startLatLng);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_taxi_map_qi)));
        markerOptions.setFlat(true);

        startMarker = aMap.addMarker(markerOptions);
        markerOptions.position(endLatLng);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_taxi_map_zhong)));
        markerOptions.setFlat(true);

        endMarker = aMap.addMarker(markerOptions);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (order == null || order.status != 25) {
            builder.include(startLatLng);
        }
        builder.include(endLatLng);
        if (lastLoc != null)
            builder.include(new LatLng(lastLoc.latitude, lastLoc.longitude));
        if (lastDriverLatLng != null) {
            builder.include(lastDriverLatLng);
        }
        // Padding is left 50, right 50, top 110 and bottom 220 dp. The large bottom margin keeps
        // the fitted points above the bottom control area.
        if (autoFitCamera)
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                    DensityUtil.dp2px(getContext(), 50), DensityUtil.dp2px(getContext(), 50),
                    DensityUtil.dp2px(getContext(), 110), DensityUtil.dp2px(getContext(), 220)));

    }

    @Override
    public void finishOrRestore() {
        // A TaxiActivity host is closed. When the fragment is embedded, the map returns to place
        // picking instead.
        if (isHostTaxiActivity()) {
            activity.finish();
        } else {
            backToPlace();
        }
    }

    @Override
    public void onCancelOrderSuc() {
        presenter.cancelQueryInTime();
        String json = XApp.getPreferences().getString("cancel_ids", "");
        List<String> cancelids = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            cancelids.addAll(new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType()));
        }
        if (!cancelids.contains(String.valueOf(order.orderId))) {
            cancelids.add(String.valueOf(order.orderId));
            XApp.getEditor().putString("cancel_ids", new Gson().toJson(cancelids)).apply();
            showCancelDialog();
        } else {
            finishOrRestore();
        }

    }

    public void showCancelDialog() {  //取消订单提示框
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage("当前订单已取消")
                .setPositiveButton("确定", (dialogInterface, i) -> onCancelDialogConfirm(dialogInterface, i))
                .create();
        // The dialog cannot be dismissed by the back key or an outside tap, so its button, which
        // calls finishOrRestore, is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void onCancelDialogConfirm(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finishOrRestore();
    }

    DriveRouteOverlay routeOverlay;
    String distanceText;
    String timeText;

    @Override
    public void showPath(DriveRouteResult driveRouteResult) {   //路径计算
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        routeOverlay = new DriveRouteOverlay(getContext(), aMap, driveRouteResult.getPaths().get(0), driveRouteResult.getStartPos(),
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

        // From 1000 up the distance is shown in km to one decimal, so 2340 shows as 2.3. Below
        // that the raw float is shown, so 850 shows as "850.0" metres.
        if ((int) (distance / 1000) >= 1) {
            distanceText = "距离<font color='red'><b><tt>" + new DecimalFormat("#0.0").format(distance / 1000.0) + "</tt></b></font>千米";
        } else {
            distanceText = "距离<font color='red'><b><tt>" + distance + "</tt></b></font>米";
        }
        // Seconds are turned into minutes, then split. Example: 4500 s → 75 min → 1 hour 15
        // minutes; 600 s → 10 minutes only.
        duration /= 60;
        int hours = (int) (duration / 60);
        int minutes = (int) (duration % 60);
        if (hours > 0) {
            timeText = "预计<font color='red'><b><tt>" + hours + "</tt></b></font>时<font color='red'><b><tt>" + minutes + "</tt></b></font>分到达";
        } else {
            timeText = "预计<font color='red'><b><tt>" + minutes + "</tt></b></font>分到达";
        }
        // The HTML texts go into the car marker's title and snippet for the custom info window.
        // With no car marker yet, they are only stored in the fields.
        if (carMarker != null) {
            carMarker.getMarker().setSnippet(distanceText);
            carMarker.getMarker().setTitle(timeText);
            carMarker.getMarker().showInfoWindow();
        }
    }

    @Override
    public void showOrder(TaxiOrder order) {
        // Rerunning initFragment and initToolbar makes the screen and title follow the newly
        // fetched status.
        this.order = order;
        initFragment();
        initToolbar();
    }

    @Override
    public void showDriveMarker(double latitude, double longitude, float bearing) {

        LatLng location = new LatLng(latitude, longitude);
        // The first position creates the car marker. Later positions glide it to the new point
        // over 3000 ms and reset its rotation and anchor.
        if (carMarker == null) {


            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(location);
            markerOption.draggable(false);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(getResources(), R.mipmap.ic_taxi_car_pos)));
            // Rotation is 360 minus the driver bearing plus the camera bearing. Example: bearing
            // 90 with a north-up camera gives 270.
            markerOption.rotateAngle(360 - bearing + aMap.getCameraPosition().bearing);
            carMarker = new MySmoothMarker(aMap, markerOption);
        } else {

            carMarker.startMove(location, 3000, true);
            Marker marker = carMarker.getMarker();
            if (marker != null) {
                marker.setRotateAngle(360 - bearing + aMap.getCameraPosition().bearing);
                marker.setDraggable(false);
                marker.setInfoWindowEnable(true);
                marker.setClickable(false);
                marker.setAnchor(0.5f, 0.5f);
            }
        }

        // The route starts at the previous driver position. Up to status 20 it heads for the
        // pickup, and after that for the destination.
        if (lastDriverLatLng != null) {
            LatLng startPoint;
            LatLng endPoint;
            startPoint = lastDriverLatLng;
            if (order.status <= 20) {
                endPoint = new LatLng(order.getStartLat(), order.getStartLng());
            } else {
                endPoint = new LatLng(order.getEndLat(), order.getEndLng());
            }
            presenter.routePlanByRouteSearch(startPoint, endPoint);
        }
        lastDriverLatLng = location;
    }


    @Override
    public void showNearDriver(List<NearDriver> nearDrivers) {
        // The centre pin is redrawn only when the number of cars changes. An empty list, as sent
        // by switchFragment, just clears the markers.
        boolean needUpdateCenterMarker = nearDrivers.size() != nearDriverMarkers.size();

        for (Marker marker : nearDriverMarkers) {
            marker.remove();
        }
        nearDriverMarkers.clear();

        for (NearDriver nearDriver : nearDrivers) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(nearDriver.lat, nearDriver.lng));
            markerOptions.draggable(false);
            markerOptions.rotateAngle(360 - nearDriver.bearing + aMap.getCameraPosition().bearing);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_taxi_car_pos)));
            markerOptions.setFlat(true);
            Marker marker = aMap.addMarker(markerOptions);
            nearDriverMarkers.add(marker);
        }



        if (autoFitCamera) {
            List<LatLng> poiAll = new ArrayList<>();
            for (NearDriver nearDriver : nearDrivers) {
                poiAll.add(new LatLng(nearDriver.lat, nearDriver.lng));
            }

            if (lastLoc != null) {
                // With auto-fit on, the camera recentres on the rider at the current zoom.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLoc.latitude, lastLoc.longitude), aMap.getCameraPosition().zoom));
            }
        }

        if (needUpdateCenterMarker) {
            addCenterMarker();
        }
    }


    @Override
    public void showDriverLoc(long orderId, double lat, double lon, float bearing, String serviceType) {
        Log.e("taxiActivity", "orderId:" + orderId + "  " + "driverLat:" + lat + "  " + "driverLng:" + lon + "  " + "bearing:" + bearing + "  " + "serviceType:" + serviceType);
        // Positions for another order, or while status is 5, are ignored.
        if (order != null && order.orderId == orderId && order.status != 5)
            showDriveMarker(lat, lon, bearing);
    }

    @Override
    public void orderNotExist() {
        // A vanished order is handled the same way as a cancelled one.
        onCancelOrderSuc();
    }


    //返回 拦截
    @Override
    public void actFinish() {
        // A TaxiActivity host is closed. When embedded, the create screen goes back to place
        // picking, and other screens leave the back press to HomeMapActivity.
        if (isHostTaxiActivity()) {
            activity.finish();
        } else {
            if (currentFragment == createFragment) {
                backToPlace();
            } else {
                if (activity != null && activity instanceof HomeMapActivity) {
                    ((HomeMapActivity) activity).handleBackPress();
                }
            }
        }
    }

    private FragmentTransaction switchFragment(Fragment targetFragment) {
        // Returns the transaction uncommitted; each caller commits it. Choosing the screen already
        // shown gives an empty transaction, with no toolbar refresh.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (currentFragment == targetFragment)
            return ft;
        // A screen's first display adds it with its class name as tag and hides the old one; after
        // that, switching only hides and shows, so child state is kept.
        if (!targetFragment.isAdded()) {
            if (currentFragment != null)
                ft.hide(currentFragment);
            ft.add(R.id.bottom_control_fragment, targetFragment, targetFragment.getClass().getName());
        } else {
            ft.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;

        if (currentFragment instanceof PlaceFragment) {
            showNearDriver(new ArrayList<>());
            if (routeOverlay != null)
                routeOverlay.removeFromMap();
        }

        // Runs against currentFragment before the transaction is committed, so titles follow the
        // field rather than what is on screen.
        initToolbar();

        return ft;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // The flag stops the next camera-finish callback from reverse-geocoding over the
            // picked address.
            if (requestCode == 0) {  //起点地址选择
                PoiItem poiItem = intent.getParcelableExtra("poiItem");
                startPlace.lat = poiItem.getLatLonPoint().getLatitude();
                startPlace.lng = poiItem.getLatLonPoint().getLongitude();
                startPlace.address = poiItem.getTitle();
                startPlace.detailAddr = poiItem.getTitle();
                placeFragment.setStartPlaceText(startPlace.address);
                skipNextCameraChange = true;
                aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(startPlace.lat, startPlace.lng)));

            } else if (requestCode == 1) {  //终点
                PoiItem poiItem = intent.getParcelableExtra("poiItem");
                endPlace.lat = poiItem.getLatLonPoint().getLatitude();
                endPlace.lng = poiItem.getLatLonPoint().getLongitude();
                endPlace.address = poiItem.getTitle();
                endPlace.detailAddr = poiItem.getTitle();
                placeFragment.setEndPlaceText(endPlace.address);
                // Allows state loss because the picker result can arrive after the fragment's
                // state has been saved, where commit would throw.
                FragmentTransaction ft = switchFragment(createFragment);
                ft.commitAllowingStateLoss();
                if (centerMarker != null) {
                    centerMarker.remove();
                }
                // Plans the route and fits both places, which moves the flow from picking to order
                // creation.
                LatLng start = new LatLng(startPlace.lat, startPlace.lng);
                LatLng end = new LatLng(endPlace.lat, endPlace.lng);
                presenter.routePlanByRouteSearch(start, end);
                addStartAndEndZoomLoc(new LatLng(startPlace.lat, startPlace.lng), new LatLng(endPlace.lat, endPlace.lng));

            } else if (requestCode == 1014) {  //取消时的回调  return 回首页
                finishOrRestore();
            }
        }
    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {

        if (order != null && order.orderId == orderId) {
            order.status = status;

            if (order.status == 1) {
                return;
            }

            if (order.status <= 20 && order.status > 1 || order.status == 25) {   //前往上车点，前往下车点并且已接单的
                presenter.queryOrderInTime(orderId);
            } else {
                switch (order.status) {
                    case 30:   //订单已到达
                        break;
                    case 35:  //行程结束  未评价
                        break;
                    case 40: //已完成
                        break;
                    case 45: //已取消
                        onCancelOrderSuc();
                        return;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void receiveLoc(EmLoc location) {
        // Status 25 removes the rider marker. Otherwise the marker is created once and then only
        // moved, and tracking always gets the current one.
        lastLoc = location;
        if (order != null && order.status == 25) {
            if (locMarker != null) {
                locMarker.remove();
                locMarker = null;
            }
            return;
        }
        if (locMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(location.latitude, location.longitude));
            markerOptions.draggable(false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_quanora_loc)));
            markerOptions.setFlat(true);
            locMarker = aMap.addMarker(markerOptions);
        } else {
            locMarker.setPosition(new LatLng(location.latitude, location.longitude));
        }
        locMarker.setAnchor(0.5f, 0.5f);

        trackingHelper.setMarker(locMarker);

    }

    @Override
    public void onDriverLocChange(long orderId, double lat, double lon, float bearing, String serviceType) {

    }

    @Override
    public void setLocPos(AMapLocation aMapLocation) {

    }
}
