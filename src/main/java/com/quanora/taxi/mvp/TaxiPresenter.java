/*
 * Drives the taxi screen's map and network calls for a TaxiContract.View. It turns a point into a
 * place name through Amap's GeocodeSearch, asks the backend for nearby drivers, creates a taxi
 * order and polls it, and plans driving routes with RouteSearch. Backend calls are built by api(),
 * run on the io scheduler, deliver on the main thread, and hand their subscriptions to the view's
 * RxManager. Creating an order, or accepting the running-order dialog, starts a Timer that fetches
 * the order every 5 s, plus the driver's position once a driver is set. cancelQueryInTime stops
 * that Timer. The geocoder and route searcher are created on first use and then reused.
 */
package com.quanora.taxi.mvp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.NearDriver;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ErrorCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.google.gson.Gson;
import com.quanora.taxi.TaxiService;
import com.quanora.taxi.entity.TaxiOrder;
import com.quanora.taxi.entity.TaxiPlace;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The taxi's calls: the pickup's address (Amap's reverse geocoding), the free taxis near it, the
 * order (create, poll every 5 s, the passenger's running one) with its driver's position, and
 * the route drawn between two points.
 */
public class TaxiPresenter implements GeocodeSearch.OnGeocodeSearchListener, TaxiContract.Presenter {

    /**
     * Receives every result. No method here checks it for null, so it has to stay valid for as
     * long as requests can return.
     */
    private TaxiContract.View view;

    private Context context;

    /**
     * Created on the first getAddressByLatlng with this presenter as its listener, then reused for
     * every later lookup.
     */
    private GeocodeSearch geocodeSearch;

    /**
     * Created on the first valid route request together with its listener, then reused.
     */
    private RouteSearch routeSearch;

    /**
     * Set by queryOrderInTime and cleared by cancelQueryInTime. A java.util.Timer runs its task on
     * its own background thread, not on the main thread.
     */
    private Timer queryTimer;

    private TimerTask queryTimerTask;

    /**
     * Kept so that a second getRunningOrder call can unsubscribe the earlier request before it
     * starts another.
     */
    private Subscription runningOrderSubscription;

    /**
     * Kept so that a new running-order result dismisses a dialog that is still showing, instead of
     * stacking a second one on top.
     */
    private AlertDialog runningOrderDialog;

    public TaxiPresenter(Context context, TaxiContract.View view) {
        this.view = view;
        this.context = context;
    }

    /**
     * Asks ApiClient for the service again on every request, with AppConfig.HOST as the base.
     */
    private TaxiService api() {
        return ApiClient.getInstance().createApi(AppConfig.HOST, TaxiService.class);
    }

    /**
     * 通过经纬度获取地址名称
     */
    @Override
    public void getAddressByLatlng(LatLng latLng) {
        LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches 200 m around the point in Amap's coordinate system. The answer arrives
        // asynchronously in onRegeocodeSearched.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * Any rCode other than success is dropped without a call to the view, so that point gets no
     * address at all.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
            // The nearest POI within 100 m names the pickup; without one, the address less its
            // province and city.
            String poiName = "";
            if (regeocodeAddress.getPois() != null) {
                for (PoiItem poi : regeocodeAddress.getPois()) {
                    // POIs are taken in the order Amap returns them. The first one under 100 m
                    // wins, whether or not a later one is closer.
                    if (poi.getDistance() < 100) {
                        poiName = poi.getTitle();
                        break;
                    }
                }
            }
            // Example: with no POI name, a format address "XProvYCityZ Rd 1" with province "XProv"
            // and city "YCity" becomes "Z Rd 1". replace removes every occurrence of each name.
            // The view also receives the full format address as the second argument.
            String address = TextUtils.isEmpty(poiName) ?
                    regeocodeAddress.getFormatAddress().replace(regeocodeAddress.getProvince(), "")
                            .replace(regeocodeAddress.getCity(), "") : poiName;
            view.getGeoAddress(address, regeocodeAddress.getFormatAddress());
        }
    }

    /**
     * Only reverse lookups are started in this class, so this callback has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void queryNearDriver(double latitude, double longitude) {
        Observable<List<NearDriver>> observable = api()
                .getNearDriver(latitude, longitude)
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // A null list is ignored, but an empty list still reaches showNearDriver.
        view.getRxManager().add(observable.subscribe(new ProgressSubscriber<>(context, false, false, list -> {
            if (list != null) {
                view.showNearDriver(list);
            }
        })));
    }

    /**
     * Sends the start as address type 1 and the end as type 3, serialised as one JSON array.
     * Alongside it go the stored passenger name and phone (empty when unset) and the last known
     * location.
     */
    @Override
    public void createOrder(TaxiPlace startPlace, TaxiPlace endPlace) {
        List<TaxiOrder.Address> addresses = new ArrayList<>();
        addresses.add(address(1, startPlace));
        addresses.add(address(3, endPlace));
        Observable<TaxiOrder> observable = api()
                .createOrder(EmUtil.getCompanyId(), EmUtil.getPasId(),
                        XApp.getPreferences().getString("passenger_name", ""),
                        XApp.getPreferences().getString("passenger_phone", ""),
                        "passenger", "taxi", new Gson().toJson(addresses),
                        EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude)
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        view.getRxManager().add(observable.subscribe(new ProgressSubscriber<>(context, true, false,
                new NoErrSubscriberListener<TaxiOrder>() {
                    @Override
                    public void onNext(TaxiOrder order) {
                        // The new order waits for a driver and is polled from now on.
                        view.createOrderSuc(order);
                        // Polling begins straight away with the id of the order the backend
                        // returned.
                        queryOrderInTime(order.orderId);
                    }
                })));
    }

    /**
     * Copies one place into the order's address shape. A null place throws NullPointerException.
     */
    private static TaxiOrder.Address address(int type, TaxiPlace place) {
        TaxiOrder.Address address = new TaxiOrder.Address();
        address.type = type;
        address.latitude = place.lat;
        address.longitude = place.lng;
        address.address = place.address;
        address.detailAddress = place.detailAddr;
        return address;
    }

    /**
     * Performs one fetch of the order; the poll timer calls it on each tick. Every response
     * reaches showOrder, and a response that has a driver also triggers a position request.
     */
    private void queryOrder(long orderId) {
        Observable<TaxiOrder> observable = api()
                .getOrder(orderId)
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        view.getRxManager().add(observable.subscribe(new ProgressSubscriber<>(context, false, true,
                new HaveErrSubscriberListener<TaxiOrder>() {
                    @Override
                    public void onNext(TaxiOrder order) {
                        // No driver yet (0): no position to ask for.
                        if (order.driverId != 0) {
                            // Each poll with a driver therefore sends a second request, so the
                            // driver's position updates at the same 5 s pace.
                            getDriverLoc(order.driverId, order.serviceType, orderId);
                        }
                        view.showOrder(order);
                    }

                    @Override
                    public void onError(int error) {
                        // Only these two codes tell the view the order is gone. Other errors are
                        // ignored, and in every case the timer keeps polling until cancelled.
                        if (error == ErrorCode.ORDER_IS_NULL_ERR.getCode() || error == ErrorCode.QUERY_VALIDATE_ERR.getCode()) {
                            view.orderNotExist();
                        }
                    }
                })));
    }

    /**
     * orderId and serviceType are only passed on to showDriverLoc, so the view can tell which
     * order the position belongs to.
     */
    private void getDriverLoc(long driverId, String serviceType, long orderId) {
        Observable<DriverLoc> observable = api()
                .getDriverLoc(driverId, orderId)
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        view.getRxManager().add(observable.subscribe(new ProgressSubscriber<>(context, false, false, driverLoc -> {
            if (driverLoc != null) {
                view.showDriverLoc(orderId, driverLoc.latitude, driverLoc.longitude, driverLoc.bearing, serviceType);
            }
        })));
    }

    /**
     * Example: if it is called for order 7 and then for order 9, the first timer is cancelled, so
     * from then on only order 9 is fetched.
     */
    @Override
    public void queryOrderInTime(long orderId) {
        // One poll at a time: at once, then every 5000 ms.
        cancelQueryInTime();
        queryTimer = new Timer();
        queryTimerTask = new TimerTask() {
            @Override
            public void run() {
                queryOrder(orderId);
            }
        };
        // A delay of 0 runs the first fetch at once, and the period of 5000 ms repeats it until
        // cancelled. A run only subscribes and does not wait for the previous response, so slow
        // responses can overlap.
        queryTimer.schedule(queryTimerTask, 0, 5000);
    }

    /**
     * Does nothing when no poll is running. Requests already in flight are not unsubscribed and
     * can still reach the view.
     */
    @Override
    public void cancelQueryInTime() {
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }
        if (queryTimerTask != null) {
            queryTimerTask.cancel();
            queryTimerTask = null;
        }
    }

    @Override
    public void getRunningOrder() {
        if (runningOrderSubscription != null) {
            runningOrderSubscription.unsubscribe();
        }
        runningOrderSubscription = api()
                .getRunningOrders()
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ProgressSubscriber<>(context, false, false, this::showRunningOrderDialog));
        // Also handed to the view's RxManager, like every other request in this class.
        view.getRxManager().add(runningOrderSubscription);
    }

    /**
     * The first running order is offered to be followed on; declining closes or resets the screen.
     */
    private void showRunningOrderDialog(List<TaxiOrder> orderList) {
        // A null or empty list shows nothing. When there are several orders, only the first is
        // offered.
        if (orderList != null && orderList.size() != 0) {
            TaxiOrder order = orderList.get(0);
            if (runningOrderDialog != null && runningOrderDialog.isShowing()) {
                runningOrderDialog.dismiss();
            }
            runningOrderDialog = new AlertDialog.Builder(context)
                    .setMessage("您还有订单未完成，是否继续行程?")
                    .setPositiveButton("确定", (DialogInterface di, int which) -> queryOrderInTime(order.orderId))
                    .setNegativeButton("取消", (DialogInterface di, int which) -> view.finishOrRestore())
                    .create();
            runningOrderDialog.setCanceledOnTouchOutside(false);
            // Neither a touch outside nor the back key closes the dialog, so the passenger has to
            // press one of its two buttons.
            runningOrderDialog.setCancelable(false);
            runningOrderDialog.show();
        }
    }

    /**
     * 通过RouteSearch进行路线规划
     */
    @Override
    public void routePlanByRouteSearch(LatLng startPoint, LatLng endPoint) {
        // If either point is null, nothing is requested and the view gets no callback.
        if (startPoint != null && endPoint != null) {
            if (routeSearch == null) {
                routeSearch = new RouteSearch(context);
                routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                    @Override
                    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                    }

                    @Override
                    public void onDriveRouteSearched(DriveRouteResult result, int i) {
                        // A failed search never reaches the view.
                        if (i == AMapException.CODE_AMAP_SUCCESS) {
                            view.showPath(result);
                        }
                    }

                    @Override
                    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

                    }

                    @Override
                    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                    }
                });
            }
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(startPoint.latitude, startPoint.longitude),
                    new LatLonPoint(endPoint.latitude, endPoint.longitude));
            // Requests driving mode 2 as given, with no waypoints or avoid areas. The result
            // arrives in onDriveRouteSearched.
            routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, ""));
        }
    }
}
