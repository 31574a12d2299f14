/*
 * Keeps a map screen in step with one carpool order. Once resumed, a timer asks the model for the
 * order every 5 seconds and hands each result to the view. The current order then picks the camera
 * framing and the driving route to draw; statuses 10 to 25 first fetch the driver's position.
 * Route results come back through an AMap RouteSearch callback into showPath, which draws the
 * overlay and puts distance and time text on the car marker. The order, the driver position, the
 * markers and the follow flag are shared by the polling, location and route callbacks, and
 * onStart/onStop and onResume/onPause must be called in pairs to attach listeners and run polling.
 */
package com.garvoza.pinche.mvp.pinche;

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
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.MySmoothMarker;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ErrorCode;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.widget.overlay.DriveRouteOverlay;
import com.garvoza.common.map.util.DriverTrackingHelper;
import com.garvoza.pinche.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the view's presenter and also receives location fixes (LocObserver) and pushed order
 * changes (OrderChangeObserver) once registered in onStart.
 */
public class FlowMapPresenter implements LocObserver, OrderChangeObserver, FlowContract.Presenter {

    private Context                context;
    private FlowContract.View      view;
    private AMap                   map;
    private FlowContract.Model     model;
    // 最后定位
    private EmLoc                  lastLoc;
    // 定位Marker显示
    private DriverTrackingHelper   mapHelper;
    /**
     * Created on the first driver fix and destroyed when a polled order is outside statuses 10 to
     * 25.
     */
    private MySmoothMarker         carMarker;               // 司机位置点
    /**
     * Replaced on every queryOrderInTime call and set to null by cancelQueryInTime, so at most one
     * polling timer is held here.
     */
    private Timer queryTimer;         // 定时查询计时器
    private TimerTask              queryTask;
    private PincheOrder            order;                   // 拼车订单

    /**
     * Stays 0 until the first onResume copies it from the order; onOrderStatusChange compares
     * pushed ids against it.
     */
    private long                   orderId;
    private RouteSearch            routeSearch;             // 高德线路规划服务
    // 定位是否跟随
    private boolean                followLoc = true;
    // 估算信息
    String                         distanceText;
    String                         durationText;
    // 定位图标
    Marker                         locMarker;

    /**
     * Start and end markers are added once and then kept for the life of the presenter.
     */
    Marker                         startMarker;
    Marker                         endMarker;
    // 司机点Latlng
    LatLng                         driverLatLng;
    // 线路覆盖层
    DriveRouteOverlay              routeOverlay;

    /**
     * lastLoc is read here because initMap and onMapLoaded use it before any new fix arrives;
     * zoomMap dereferences it, so a cached location must exist. The tracking helper started here
     * is stopped in onDestroy.
     */
    public FlowMapPresenter(Context context, FlowContract.View view, AMap map, PincheOrder order) {
        this.context = context;
        this.view = view;
        this.map = map;
        this.order = order;
        lastLoc = EmUtil.getLastLoc();

        mapHelper = new DriverTrackingHelper(context);
        mapHelper.start();
        model = new FlowModelImpl();
    }

    @Override
    public void routePlanByRouteSearch(final LatLng startLatLng, LatLng endLatLng) {
        if (startLatLng == null || endLatLng == null) {
            return;
        }

        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errCode) {
                    // Any other code drops the result, so the route drawn last stays on the map.
                    if (errCode == AMapException.CODE_AMAP_SUCCESS) {
                        showPath(driveRouteResult);
                    }
                }

                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                }

            });
        }

        LatLonPoint startPoint = new LatLonPoint(startLatLng.latitude,
                  startLatLng.longitude);
        LatLonPoint endPoint = new LatLonPoint(endLatLng.latitude,
                  endLatLng.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,
                  endPoint);
        // Builds a driving query between the two points with no waypoints or areas to avoid; the
        // search runs asynchronously.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                  fromAndTo, 2, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void queryOrderInTime(long orderId) {
        cancelQueryInTime();

        queryTimer = new Timer();
        queryTask = new TimerTask() {
            @Override
            public void run() {
                view.getRxManager().add(model.getPincheOrder(orderId).subscribe(new ProgressSubscriber(context, false,true, new HaveErrSubscriberListener<PincheOrder>() {
                    @Override
                    public void onNext(PincheOrder pincheOrder) {
                        handleOrder(pincheOrder);
                    }

                    private void handleOrder(final PincheOrder pincheOrder) {
                        // 时间转化
                        pincheOrder.bookTime   *= 1000;
                        pincheOrder.arriveTime *= 1000;
                        pincheOrder.finishTime *= 1000;
                        pincheOrder.created    *= 1000;

                        // Stored before zooming and route planning, because both read the field
                        // rather than this parameter.
                        order = pincheOrder;

                        view.showOrder(pincheOrder);
                        // 根据订单状态，对地图进行缩放
                        zoomMapByOrderStatus();

                        // Only the first call adds anything; later ticks return early because both
                        // markers exist.
                        addStartAndEndMarker();

                        // 已派单的状态，获取司机位置
                        if (pincheOrder.status == 10 ||
                                pincheOrder.status == 15 ||
                                pincheOrder.status == 20 ||
                                pincheOrder.status == 25) {
                            getDriverLoc(pincheOrder.driverId, pincheOrder.serviceType, pincheOrder.companyId, pincheOrder.orderId);
                        } else {
                            if (carMarker != null) {
                                carMarker.destory();
                                carMarker = null;
                            }
                            // 其他状态，显示起点终点
                            routePlanByOrderStatus();
                        }
                    }

                    @Override
                    public void onError(int errCode) {
                        // Only a missing-order error is acted on, and the view treats it as a
                        // cancelled order; other errors are ignored and the timer keeps polling.
                        if (errCode == ErrorCode.ORDER_IS_NULL_ERR.getCode()) {
                            view.onCancelOrderSuc();
                        }
                    }
                })));
            }
        };

        // A delay of 0 runs the first query at once, then one runs every 5000 ms until cancelled.
        queryTimer.schedule(queryTask, 0, 5000);
    }

    @Override
    public void cancelQueryInTime() {
        // 先关闭定时器，释放占用资源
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
    public void getDriverLoc(long driverId, String serveType, long companyId, long orderId) {
        view.getRxManager().add(model.getDriverLoc(driverId, serveType, orderId).subscribe(new ProgressSubscriber<DriverLoc>(context,false,false,this::handleDriverLoc)));
    }

    /**
     * A null location changes nothing. The marker update comes first because it sets driverLatLng,
     * which routePlanByOrderStatus uses as the route origin.
     */
    private void handleDriverLoc(DriverLoc driverLoc) {
        if (driverLoc != null) {
            showDriveMarker(driverLoc.latitude, driverLoc.longitude, driverLoc.bearing);

            // 因为要更新到这点，所以重画路线
            routePlanByOrderStatus();
        }
    }


    @Override
    public void showDriveMarker(double latitude, double longitude, float bearing) {
        LatLng latLng = new LatLng(latitude, longitude);
        if (carMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.draggable(false);//设置Marker不可拖动
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_pinche_car_pos)));
            markerOption.rotateAngle(360 - bearing + map.getCameraPosition().bearing);

            carMarker = new MySmoothMarker(map, markerOption);
        } else {
            carMarker.startMove(latLng, 3000, true);
            Marker marker = carMarker.getMarker();
            if (marker != null) {
                marker.setRotateAngle(360 - bearing + map.getCameraPosition().bearing);
                marker.setDraggable(false);//设置Marker不可拖动
                marker.setInfoWindowEnable(true);
                marker.setClickable(false);
                marker.setAnchor(0.5f, 0.5f);
            }
        }
        // Saved for zoomMapByOrderStatus and routePlanByOrderStatus.
        driverLatLng = latLng;
    }

    @Override
    public void initMap() {
        map.getUiSettings().setZoomControlsEnabled(false);//设置是否显示默认的缩放按钮
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setGestureScaleByMapCenter(true);
        map.setInfoWindowAdapter(new com.garvoza.pinche.adapter.MarkerInfoWindowAdapter(context));
        map.setOnMapLoadedListener(this::onMapLoaded);
        map.setOnMapTouchListener(this::onMapTouch);
        zoomMap(1, null);
    }

    /**
     * Draws the location marker from the cached fix so it shows before the first live update.
     */
    private void onMapLoaded() {
        // 先显示最后一次定位
        receiveLoc(lastLoc);
    }

    /**
     * Only drag moves turn following off; a plain tap leaves it on.
     */
    private void onMapTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            followLoc = false;
        }
    }

    @Override
    public void locRefresh() {
        if (lastLoc == null) {
            return;
        }
        followLoc = true;

        zoomMapByOrderStatus();
    }

    @Override
    public void shareTravel() {
        // Copies the current order's driver, vehicle and trip details into the info object used by
        // the security dialog.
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
        // Converts the millisecond bookTime stored by polling back to seconds.
        orderInfo.appointTime = order.bookTime/1000;
        orderInfo.appointAddress = order.getStartAddr();
        orderInfo.endAddress = order.getEndAddr();
        orderInfo.orderNo = order.orderNo;
        orderInfo.serviceType = order.serviceType;
        orderInfo.status = order.status;
        orderInfo.orderId = order.orderId;
        SecurityDialog security = new SecurityDialog(
                context,
                EmUtil.getPasId(),
                AppConfig.HOST,
                XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa"),
                XApp.getPreferences().getString("sp_token", ""),
                order.orderId,
                orderInfo,
                XApp.getPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address,
                EmUtil.getLastLoc().latitude,
                EmUtil.getLastLoc().longitude,
                AppConfig.APP_KEY,
                AppConfig.APP_SECRET,
                XApp.getPreferences().getString("passenger_name", ""),
                AppConfig.ACCESS_KEY_ID,
                AppConfig.ACCESS_KEY_SECRET
        );
        TripShareDialog tripShareDialog = new TripShareDialog(context);
        tripShareDialog.show();
    }

    @Override
    public void onStart() {
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        // 移除定时器
        cancelQueryInTime();
    }

    @Override
    public void onStop() {
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        if (orderId == 0) {
            orderId = order.orderId;
        }
        queryOrderInTime(orderId);
    }

    @Override
    public void onDestroy() {
        mapHelper.stop();
    }

    @Override
    public void addStartAndEndMarker() {
        if (startMarker != null && endMarker != null) {
            return;
        }
        LatLng startLatLng = new LatLng(order.getStartLat(), order.getStartLng());

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(startLatLng);
        markerOption.draggable(false);//设置Marker不可拖动

        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_pinche_map_qi)));
        markerOption.setFlat(true);

        startMarker = map.addMarker(markerOption);

        LatLng endLatlng = new LatLng(order.getEndLat(), order.getEndLng());

        markerOption.position(endLatlng);
        markerOption.draggable(false);//设置Marker不可拖动

        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_pinche_map_end)));
        markerOption.setFlat(true);

        endMarker = map.addMarker(markerOption);
    }

    @Override
    public void showPath(DriveRouteResult result) {
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        routeOverlay = new DriveRouteOverlay(context, map, result.getPaths().get(0), result.getStartPos(), result.getTargetPos(), null);
        routeOverlay.setNodeIconVisibility(false);
        routeOverlay.setColorfulLine(false);
        routeOverlay.addToMap();
        float dis = 0;
        float dur = 0;
        for (DriveStep step : result.getPaths().get(0).getSteps()) {
            dis += step.getDistance();
            dur += step.getDuration();
        }
        // At 1000 m or more the distance is shown in km to one decimal, for example 2340 gives
        // 2.3; below that the raw float is printed, for example 850 gives 850.0 metres.
        if ((int) (dis / 1000) >= 1) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            distanceText = "距离<font color='red'><b><tt>"
                      + decimalFormat.format(dis / 1000.0)
                      + "</tt></b></font>千米";
        } else {
            distanceText = "距离<font color='red'><b><tt>"
                      + dis + "</tt></b></font>米";
        }
        // Seconds become hours and minutes, for example 4500 s gives 75 minutes, shown as 1 hour
        // 15 minutes; 1800 s gives 30 minutes with no hour part.
        float minutes = dur / 60;
        int hour = (int) (minutes / 60);
        int minute = (int) (minutes % 60);
        if (hour > 0) {
            durationText = "预计<font color='red'><b><tt>" + hour + "</tt></b></font>时<font color='red'><b><tt>" + minute + "</tt></b></font>分到达";
        } else {
            durationText = "预计<font color='red'><b><tt>" + minute + "</tt></b></font>分到达";
        }

        // The text is shown only when a car marker exists: the duration goes in the title and the
        // distance in the snippet.
        if (carMarker != null) {
            carMarker.getMarker().setSnippet(distanceText);
            carMarker.getMarker().setTitle(durationText);
            carMarker.getMarker().showInfoWindow();
        }
    }

    @Override
    public void zoomMap(int mode, LatLng driverLatLng) {
        LatLng myLatLng = new LatLng(lastLoc.latitude, lastLoc.longitude);
        LatLng startLatLng = new LatLng(order.getStartLat(), order.getStartLng());
        LatLng endLatLng = new LatLng(order.getEndLat(), order.getEndLng());
        List<LatLng> latLngs = new ArrayList<>();
        if (mode == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16f));
        } else if (mode == 2) {

            latLngs.add(startLatLng);

            if (driverLatLng != null) {
                latLngs.add(driverLatLng);
            }

            // Padding is 50 dp on two sides and 110 and 220 dp on the other two, which keeps the
            // framed points clear of the space those margins reserve.
            map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(latLngs, myLatLng), DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        } else if (mode == 3) {

            latLngs.add(endLatLng);

            if (driverLatLng != null) {
                latLngs.add(driverLatLng);
            }

            map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(latLngs, myLatLng), DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        } else if (mode == 4) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(startLatLng);
            builder.include(endLatLng);
            if (driverLatLng != null) {
                builder.include(driverLatLng);
            }
            LatLngBounds latLngBounds = builder.build();

            map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        }
    }

    @Override
    public void zoomMapByOrderStatus() {
        if (!followLoc) {
            return;
        }
        if (order.status == 1
              || order.status == 5) {
            zoomMap(4, null);
        } else if (order.status == 10) {
            // Only status 10 adds the driver to the start-to-end framing.
            zoomMap(4, driverLatLng);
        } else if (order.status == 15
                  || order.status == 20) {
            zoomMap(2, driverLatLng);
        } else if (order.status == 25) {
            zoomMap(3, driverLatLng);
        } else if (order.status == 30
                  || order.status == 35
                  || order.status == 40
                  || order.status == 45
                  || order.status == 55) {
            zoomMap(4, null);
        }
    }

    @Override
    public void routePlanByOrderStatus() {
        if (order.status == 1
                  || order.status == 5
                  || order.status == 10
                  || order.status == 30
                  || order.status == 35
                  || order.status == 40
                  || order.status == 45
                  || order.status == 55) {
            routePlanByRouteSearch(new LatLng(order.getStartLat(), order.getStartLng()), new LatLng(order.getEndLat()
                    , order.getEndLng()));
        } else if (order.status == 15
                  || order.status == 20) {
            routePlanByRouteSearch(driverLatLng, new LatLng(order.getStartLat(), order.getStartLng()));
        } else if (order.status == 25) {
            routePlanByRouteSearch(driverLatLng, new LatLng(order.getEndLat(), order.getEndLng()));
        }
    }

    @Override
    public void showDialog() {
        view.showDialog();
    }

    @Override
    public void receiveLoc(EmLoc loc) {
        lastLoc = loc;
        if (order != null && order.status == 25) {
            if (locMarker != null) {
                locMarker.remove();
                locMarker = null;
            }
        } else {
            if (locMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(loc.latitude, loc.longitude));
                markerOptions.draggable(false);
                markerOptions.icon(
                          BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.mipmap.ic_quanora_loc)));
                markerOptions.setFlat(true);
                locMarker = map.addMarker(markerOptions);
            } else {
                locMarker.setPosition(new LatLng(loc.latitude, loc.longitude));
            }
            locMarker.setAnchor(0.5f, 0.5f);
            mapHelper.setMarker(locMarker);
        }
    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceCode) {
        if (TextUtils.equals("carpool", serviceCode)) {
            if (status == 45 ||
                      status == 55) {
                if (orderId == this.orderId) {
                    showDialog();
                }
            }
        }
    }

    @Override
    @Deprecated
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceCode) {
    }
}
