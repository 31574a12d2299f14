/*
 * Drives the map screen for one bus order. Each resume starts a timer that refetches the order
 * every five seconds, stores it, pushes it to the view and recentres the camera by status, adding
 * start, end and station markers if they are not drawn yet. For statuses 5, 6, 8 and 10 it then
 * fetches the driver position and moves a car marker; a successful drive route search draws the
 * route and puts distance and ETA text on that marker's info window. Observers are added in
 * onStart and removed in onStop, polling stops in onPause, and the tracking helper started in the
 * constructor stops in onDestroy; shared fields such as order, lastLoc, driverLatLng and followLoc
 * link these paths.
 */
package com.garvoza.dzbus.mvp.dzbus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;
import cn.brarotia.hf.securitycenter.dialog.TripShareDialog;
import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.MySmoothMarker;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ErrorCode;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.widget.overlay.DriveRouteOverlay;
import com.garvoza.common.map.util.DriverTrackingHelper;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.BusInfoWindowAdapter;
import com.garvoza.dzbus.entity.LineDetailBean;
import com.garvoza.dzbus.entity.LineDetailListBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Presenter for the order map screen, and also the map's marker-click listener and an observer of
 * location updates and order push messages.
 */
public class FlowPresenter implements AMap.OnMarkerClickListener, LocObserver, OrderChangeObserver, FlowContract.Presenter {

    private FlowContract.View view;

    private Context context;

    private AMap map;
    private BusOrder order;

    /**
     * Zero until the first onResume copies order.orderId; onOrderStatusChange compares incoming
     * push ids against it, so pushes before that resume only match an order whose id is zero.
     */
    private long orderId;

    /**
     * Set to true after station markers are added, so later polling responses skip the line detail
     * request.
     */
    private boolean stationsDrawn;

    private RouteSearch routeSearch;

    /**
     * Created from the first driver position in showDriveMarker and moved smoothly on later
     * positions.
     */
    private MySmoothMarker driverMarker;

    /**
     * Started in the constructor, stopped in onDestroy, and handed the self-location marker on
     * each receiveLoc.
     */
    private DriverTrackingHelper locMarkerHelper;

    /**
     * Last own location; zoomMap reads it for every zoom type, so it must be non-null before
     * initMap or any status-driven zoom runs.
     */
    private EmLoc lastLoc;

    private FlowContract.Model model;

    /**
     * At most one timer and task pair is kept; queryOrderInTime replaces it and cancelQueryInTime
     * clears both.
     */
    private Timer queryTimer;
    private TimerTask queryTask;

    public FlowPresenter(Context context, FlowContract.View view, AMap map, BusOrder order) {
        this.context = context;
        this.view = view;
        this.map = map;
        this.order = order;

        lastLoc = EmUtil.getLastLoc();

        // Registering here means taps on station markers reach onMarkerClick from the moment the
        // presenter exists.
        map.setOnMarkerClickListener(this);

        locMarkerHelper = new DriverTrackingHelper(context);
        locMarkerHelper.start();

        model = new FlowModelImpl();
    }

    @Override
    public void routePlanByRouteSearch(LatLng startLatLng, LatLng endLatLng) {
        // Without both points no query is sent and any route already drawn stays as it is.
        if (startLatLng == null || endLatLng == null) return;
        // The search object and its listener are built once and reused, so every later query
        // reports back through the same callback into showPath.
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);

            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int code) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int code) {
                    // Only successful drive results are drawn; failures are dropped with no
                    // message to the view.
                    if (code == AMapException.CODE_AMAP_SUCCESS) {
                        showPath(driveRouteResult);
                    }
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int code) {

                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                }
            });
        }

        LatLonPoint startPoint = new LatLonPoint(startLatLng.latitude, startLatLng.longitude);
        LatLonPoint endPoint = new LatLonPoint(endLatLng.latitude, endLatLng.longitude);

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // The two nulls and the empty string leave out via points, avoid areas and avoid roads.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null,
                null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式
        // Returns at once; the result arrives later in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void queryOrderInTime(long orderId) {
        // Cancelling first keeps repeated resumes from stacking several five-second timers.
        cancelQueryInTime();

        queryTimer = new Timer();
        queryTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; each request's subscription is added to the
                // view's RxManager.
                view.getRxManager().add(
                        model.getBusOrder(orderId)
                                .subscribe(new ProgressSubscriber(context, false, true, new HaveErrSubscriberListener<Object>() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleOrder((BusOrder) o);
                                    }

                                    public void handleOrder(BusOrder busOrder) {
                                        // The server sends times in seconds and the view gets
                                        // milliseconds, e.g. 1500 becomes 1500000; each poll
                                        // returns a fresh object, so the scaling happens once per
                                        // object, and shareTravel divides bookTime back.
                                        busOrder.bookTime *= 1000;
                                        busOrder.arriveTime *= 1000;
                                        busOrder.finishTime *= 1000;
                                        busOrder.created *= 1000;

                                        // Replacing the shared order lets zoom, marker and share
                                        // code see the latest status.
                                        order = busOrder;

                                        view.showOrder(busOrder);

                                        zoomMapByOrderStatus();

                                        addStartAndEndMarker();
                                        // Only the first response that sees stationsDrawn false
                                        // asks for line details.
                                        if (!stationsDrawn) {
                                            getSites();
                                        }
                                        // For statuses other than 5, 6, 8 and 10 the car marker is
                                        // destroyed; for those four the driver position is
                                        // fetched, which then moves or creates the car marker.
                                        if (busOrder.status != 5 && busOrder.status != 6
                                                && busOrder.status != 8 && busOrder.status != 10) {
                                            if (driverMarker != null) {
                                                driverMarker.destory();
                                            }
                                            routePlanByOrderStatus();
                                        } else {
                                            getDriverLoc(busOrder.driverId, busOrder.serviceType, busOrder.companyId, busOrder.orderId);
                                        }
                                    }

                                    @Override
                                    public void onError(int errCode) {
                                        // Only the order-missing error code closes the flow
                                        // through onCancelOrderSuc; other errors are ignored and
                                        // the timer keeps polling.
                                        if (errCode == ErrorCode.ORDER_IS_NULL_ERR.getCode())
                                            view.onCancelOrderSuc();
                                    }
                                }))
                );
            }
        };
        //每5秒进行查询一次订单
        queryTimer.schedule(queryTask, 0, 5 * 1000);
    }

    /**
     * Does nothing when no timer or task exists, so onPause and queryOrderInTime can both call it
     * freely.
     */
    @Override
    public void cancelQueryInTime() {
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }
        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
    }

    @Override
    public void getDriverLoc(long driverId, String serviceType, long companyId, long orderId) {
        // The result goes to handleDriverLoc without a progress dialog; companyId is not sent.
        view.getRxManager().add(model.getDriverLoc(driverId, serviceType, orderId)
                .subscribe(new ProgressSubscriber(context, false, false, driverLoc -> handleDriverLoc((DriverLoc) driverLoc))));
    }

    private void handleDriverLoc(DriverLoc driverLoc) {
        // A null location leaves the car marker where it was.
        if (driverLoc != null) {
            showDriveMarker(driverLoc.latitude, driverLoc.longitude, driverLoc.bearing);
            routePlanByOrderStatus();
        }
    }

    /**
     * Last driver position, null until the first fix; zoomMapByOrderStatus includes it in the
     * camera bounds for statuses 5, 6, 8 and 10.
     */
    LatLng driverLatLng;

    /**
     * 展示司机在地图上的位置
     *
     * @param driverLat driverLat
     * @param driverLng driverLng
     * @param bearing   bearing
     */
    @Override
    public void showDriveMarker(double driverLat, double driverLng, float bearing) {
        LatLng latLng = new LatLng(driverLat, driverLng);
        if (driverMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.draggable(false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(context.getResources(), R.mipmap.ic_dzbus_car_pos)));
            // Turns the driver heading into a marker angle relative to the current camera bearing,
            // e.g. heading 90 with camera bearing 0 gives 270.
            markerOptions.rotateAngle((360 - bearing + map.getCameraPosition().bearing));
            driverMarker = new MySmoothMarker(map, markerOptions);
        } else {
            // Later fixes animate the existing marker over 3000 ms instead of adding a new one.
            driverMarker.startMove(latLng, 3000, true);
            Marker marker = driverMarker.getMarker();
            // The rotation and flags are only refreshed when the smooth marker still holds a map
            // marker.
            if (marker != null) {
                marker.setRotateAngle(360 - bearing + map.getCameraPosition().bearing);
                marker.setDraggable(false);
                marker.setInfoWindowEnable(true);
                marker.setClickable(false);

                /** 设置标记物中心点在地图上呈现的位置 默认 0.5 0.5*/
                marker.setAnchor(0.5f, 0.5f);
            }
        }
        driverLatLng = latLng;
    }

    @Override
    public void initMap() {
        // Zoom buttons, rotation, tilt and compass are turned off, and pinch zoom scales around
        // the map centre.
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setGestureScaleByMapCenter(true);
        map.setInfoWindowAdapter(new BusInfoWindowAdapter(context));

        //注册监听
        map.setOnMapLoadedListener(this::reloadLastLoc);
        map.setOnMapTouchListener(this::onMapTouch);
        // The first view centres on the own location at zoom 16, which needs lastLoc to be set.
        zoomMap(1, null);
    }

    private void reloadLastLoc() {
        receiveLoc(lastLoc);
    }

    private void onMapTouch(MotionEvent motionEvent) {
        // Any drag turns off following, so later polls stop moving the camera until locRefresh
        // turns it back on.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            followLoc = false;
        }
    }

    /**
     * When false, zoomMapByOrderStatus returns without moving the camera.
     */
    private boolean followLoc = true;

    @Override
    public void locRefresh() {
        // Ignored until a location is known, because zoomMap reads lastLoc.
        if (lastLoc == null) return;
        followLoc = true;
        zoomMapByOrderStatus();
    }

    //---------------行程分享-----------------------
    @Override
    public void shareTravel() {
        // Both values come from shared preferences with fallbacks when the keys are absent.
        String safePasswordSec = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String passengerToken = XApp.getPreferences().getString("sp_token", "");

        SecOrderInfo orderInfo = new SecOrderInfo();
        orderInfo.driverId = order.driverId;
        orderInfo.driverName = order.driverNickName;
        orderInfo.star = order.driverStar;
        orderInfo.brand = order.brand;
        orderInfo.model = order.model;
        orderInfo.vehicleColor = order.vehicleColor;
        orderInfo.vehicleNo = order.vehicleNo;
        orderInfo.portraitPath = order.driverPhoto;
        orderInfo.photo = order.carPhoto;
        orderInfo.driverPhone = order.driverPhone;
        // bookTime was scaled to milliseconds by polling, so it is divided back to seconds here,
        // e.g. 1500000 becomes 1500.
        orderInfo.appointTime = order.bookTime / 1000;
        orderInfo.appointAddress = order.getStartAddr();
        orderInfo.endAddress = order.getEndAddr();

        orderInfo.orderNo = order.orderNo;
        orderInfo.serviceType = order.serviceType;
        orderInfo.status = order.status;
        orderInfo.orderId = order.orderId;

        // The current address and coordinates are read again from EmUtil.getLastLoc() instead of
        // from lastLoc.
        new SecurityDialog(context, EmUtil.getPasId(), AppConfig.SECURITY_HOST, safePasswordSec, passengerToken, order.orderId,
                orderInfo, XApp.getPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                AppConfig.APP_KEY, AppConfig.SECURITY_APP_KEY,
                XApp.getPreferences().getString("passenger_name", ""), AppConfig.SECURITY_APP_ID, AppConfig.SECURITY_APP_SECRET);// 行程分享

        // The trip share dialog is the one shown here.
        new TripShareDialog(context).show();
    }

    //-------------------生命周期--------------------------------

    @Override
    public void onStart() {
        // Location and push updates only arrive between onStart and onStop.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        // Polling stops while paused; onResume starts a new timer.
        cancelQueryInTime();
    }

    @Override
    public void onStop() {
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        // The id is taken from the order only on the first resume; later resumes reuse it even
        // after polling replaces the order.
        if (orderId == 0) {
            orderId = order.orderId;
        }

        queryOrderInTime(orderId);
    }

    @Override
    public void onDestroy() {
        // Pairs with the start call in the constructor.
        locMarkerHelper.stop();
    }

    //------------------获取线路详情---------------------

    @Override
    public void getSites() {
        // Line details are requested by the order's lineId, with no progress dialog and no error
        // callback.
        view.getRxManager().add(
                model.getLineDetail(String.valueOf(order.lineId))
                        .subscribe(new ProgressSubscriber(context, false, false, new NoErrSubscriberListener<Object>() {
                            @Override
                            public void onNext(Object o) {
                                drawStations((LineDetailBean) o);
                            }

                            public void drawStations(LineDetailBean lineDetailBean) {
                                // The first pass clears the draw flag on stations whose
                                // coordinates exactly equal the order's start or end, so no
                                // station icon lies under the boarding or alighting marker; the
                                // double comparison needs an exact match.
                                for (LineDetailListBean site : lineDetailBean.getStations()) {
                                    if (site.getLatitude() == order.getStartLat() &&
                                            site.getLongitude() == order.getStartLng()) {
                                        site.setNeedDraw(false);
                                    } else if (site.getLatitude() == order.getEndLat() &&
                                            site.getLongitude() == order.getEndLng()) {
                                        site.setNeedDraw(false);
                                    }
                                }

                                // The second pass adds a flat, centred station marker for each
                                // station still flagged.
                                for (LineDetailListBean site : lineDetailBean.getStations()) {
                                    if (site.isNeedDraw()) {
                                        LatLng latLng = new LatLng(site.getLatitude(), site.getLongitude());
                                        MarkerOptions markerOption = new MarkerOptions();
                                        markerOption.position(latLng);
                                        markerOption.draggable(false);
                                        markerOption.anchor(0.5f, 0.5f);
                                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                                                BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_station)));
                                        markerOption.setFlat(true);
                                        final Marker marker = map.addMarker(markerOption);
                                        marker.setInfoWindowEnable(true);
                                        marker.setClickable(true);
                                        // Any String object lets onMarkerClick open the info
                                        // window, which carries the station name as its title.
                                        marker.setObject("tag");
                                        marker.setTitle(site.getName());
                                    }
                                }
                                stationsDrawn = true;
                            }
                        }))
        );
    }

    @Override
    public void showDialog() {
        view.showDialog();
    }

    //------------------绘制开始、结束、路线--------------------

    Marker startMarker, endMarker;
    DriveRouteOverlay routeOverlay;

    @Override
    public void addStartAndEndMarker() {
        // Returns only when both markers exist, so repeated polls add them once.
        if (startMarker != null && endMarker != null) return;
        LatLng latLng = new LatLng(order.getStartLat(), order.getStartLng());
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.c_up_station)));
        markerOption.setFlat(true);
        startMarker = map.addMarker(markerOption);

        LatLng endLatLng = new LatLng(order.getEndLat(), order.getEndLng());
        // The same options object is reused; only position and icon change for the end marker.
        markerOption.position(endLatLng);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.c_down_station)));
        markerOption.setFlat(true);
        endMarker = map.addMarker(markerOption);
    }

    String distanceText;
    String etaText;

    @Override
    public void showPath(DriveRouteResult result) {
        // Removing the old overlay keeps a single route on the map.
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        // Only the first path is drawn, so the result must hold at least one path.
        routeOverlay = new DriveRouteOverlay(context, map, result.getPaths().get(0),
                result.getStartPos(), result.getTargetPos(), null);
        routeOverlay.setNodeIconVisibility(false);
        routeOverlay.setColorfulLine(false);
        routeOverlay.addToMap();

        // Totals step distances in metres and durations in seconds over that first path.
        float distance = 0;
        float time = 0;
        for (DriveStep step : result.getPaths().get(0).getSteps()) {
            distance += step.getDistance();
            time += step.getDuration();
        }

        // Distances of one kilometre or more use one decimal, e.g. 2340 becomes 2.3 km; shorter
        // ones print the raw float in metres, e.g. 800 becomes 800.0.
        if ((int) (distance / 1000) >= 1) {
            DecimalFormat df = new DecimalFormat("#0.0");
            distanceText = "距离<font color='red'><b><tt>" + df.format(distance / 1000d) + "</tt></b></font>千米";
        } else {
            distanceText = "距离<font color='red'><b><tt>" + distance + "</tt></b></font>米";
        }
        // Seconds become hours and leftover minutes, e.g. 4500 s gives 75 minutes, so 1 hour 15
        // minutes; 1500 s gives 25 minutes, and under 60 s gives 0 minutes.
        float minute = time / 60;
        int hour = (int) (minute / 60);
        int tempMin = (int) (minute % 60);
        if (hour > 0) {
            etaText = "预计<font color='red'><b><tt>" + hour + "</tt></b></font>时<font color='red'><b><tt>"
                    + tempMin + "</tt></b></font>分到达";
        } else {
            etaText = "预计<font color='red'><b><tt>" + tempMin + "</tt></b></font>分到达";
        }

        // Without a car marker the texts are only kept in the fields.
        if (driverMarker != null) {
            driverMarker.getMarker().setSnippet(distanceText);
            driverMarker.getMarker().setTitle(etaText);
            driverMarker.getMarker().showInfoWindow();
        }
    }

    @Override
    public void zoomMap(int type, LatLng driveLatlng) {
        // lastLoc is read before the type is checked, so every type needs it to be non-null.
        LatLng selfLatLng = new LatLng(lastLoc.latitude, lastLoc.longitude);
        LatLng startLatLng = new LatLng(order.getStartLat(), order.getStartLng());
        LatLng endLatLng = new LatLng(order.getEndLat(), order.getEndLng());

        List<LatLng> latLngs = new ArrayList<>();

        // Type 1 centres on the own location at zoom 16; types 2 and 3 fit the start or end point
        // plus the driver together with the own location; type 4 fits start, end and driver
        // without it; any other type leaves the camera alone.
        if (type == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(selfLatLng, 16));
        } else if (type == 2) {
            latLngs.add(startLatLng);
            if (driveLatlng != null)
                latLngs.add(driveLatlng);
            // Padding is 50 dp left and right, 110 dp top and 220 dp bottom.
            map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(
                    MapUtil.getBounds(latLngs, selfLatLng),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        } else if (type == 3) {
            latLngs.add(endLatLng);
            if (driveLatlng != null)
                latLngs.add(driveLatlng);
            map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(
                    MapUtil.getBounds(latLngs, selfLatLng),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        } else if (type == 4) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(startLatLng);
            builder.include(endLatLng);
            if (driveLatlng != null)
                builder.include(driveLatlng);
            map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(
                    builder.build(),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        }
    }

    @Override
    public void zoomMapByOrderStatus() {
        // Skipped while the user has dragged the map away.
        if (!followLoc) {
            return;
        }
        // Status 1 and statuses 15 to 35 fit start and end only; 5 adds the driver; 6 and 8 fit
        // start and driver; 10 fits end and driver; any other status leaves the camera where it
        // is.
        if (order.status == 1) {
            zoomMap(4, null);
        } else if (order.status == 5) {
            zoomMap(4, driverLatLng);
        } else if (order.status == 6 || order.status == 8) {
            zoomMap(2, driverLatLng);
        } else if (order.status == 10) {
            zoomMap(3, driverLatLng);
        } else if (
                order.status == 15 ||
                        order.status == 20 ||
                        order.status == 25 ||
                        order.status == 30 ||
                        order.status == 35
                ) {
            zoomMap(4, null);
        }
    }

    @Override
    public void routePlanByOrderStatus() {
        // route planning is not performed for any order status
        if (order.status != 1 && order.status != 5 && order.status != 15 && order.status != 20
                && order.status != 25 && order.status != 30 && order.status != 35
                && order.status != 6 && order.status != 8) {
            int status = order.status;
        }
    }

    /**
     * Own-location marker, created on the first location and moved afterwards.
     */
    Marker selfLocMarker;

    @Override
    public void receiveLoc(EmLoc emLoc) {
        // The location is stored before the status check, so zoomMap uses it even when no marker
        // is shown.
        lastLoc = emLoc;
        // At status 10 the own marker is removed and not redrawn until a later location arrives
        // with another status.
        if (order != null && order.status == 10) {
            if (selfLocMarker != null) {
                selfLocMarker.remove();
                selfLocMarker = null;
            }
            return;
        }
        if (selfLocMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();
            LatLng latLng = new LatLng(emLoc.latitude, emLoc.longitude);
            markerOption.position(latLng);
            markerOption.draggable(false);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_quanora_loc)));
            markerOption.setFlat(true);
            selfLocMarker = map.addMarker(markerOption);
        } else {
            selfLocMarker.setPosition(new LatLng(emLoc.latitude, emLoc.longitude));
        }

        /** 设置标记物中心点在地图上呈现的位置 默认 0.5 0.5*/
        selfLocMarker.setAnchor(0.5f, 0.5f);
        // Handed over on every update so the helper always holds the current marker.
        locMarkerHelper.setMarker(selfLocMarker);
    }

    @Override
    public void onOrderStatusChange(long orderId, int orderStatus, String cancelReason) {
        // Only statuses 30 and 35 with the given cancel reason for this screen's order open the
        // dialog.
        if ((orderStatus == 30 || orderStatus == 35) &&
                TextUtils.equals(cancelReason, "country") && orderId == this.orderId
                ) {
            showDialog();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers carrying a String, which here are the station markers, open their info
        // window.
        if (marker.getObject() != null && marker.getObject() instanceof String) {
            marker.showInfoWindow();
        }
        // Returning true for every marker consumes the click, so start, end, own and car markers
        // get no default handling.
        return true;
    }

    @Override
    @Deprecated
    public void onDriverLocChange(long orderId, double lat, double lng, float angle, String vehicleNo) {

    }

}
