/*
 * Presenter of the intercity order screen. It drives a repeating order query and a one-off driving
 * route search, and hands each result to the CitylineContract.View it was built with. The poll is
 * started by a java.util.Timer thread, but each answer is observed on the main thread before it
 * reaches the view. queryOrderInTime and cancelQueryInTime share the timer fields, so starting a
 * poll replaces any earlier one.
 */
package com.quanora.cityline.mvp;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.component.AppConfig;
import com.evterel.component.entity.CitylineOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.quanora.cityline.CitylineService;

import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The intercity order screen's presenter: polls the order every 5 seconds while the screen is in
 * front (the driver's place comes with it while a driver is on the way or driving), and plans the
 * driving route the map shows.
 */
public class CitylinePresenter {

    /**
     * Used to build the RouteSearch and each query's ProgressSubscriber.
     */
    private final Context context;
    private final CitylineContract.View view;

    /**
     * Both are null whenever no poll is running; cancelQueryInTime resets them.
     */
    private Timer queryTimer;
    private TimerTask queryTimerTask;
    private RouteSearch routeSearch;

    public CitylinePresenter(Context context, CitylineContract.View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 通过RouteSearch进行路线规划
     */
    public void routePlanByRouteSearch(LatLng startPoint, LatLng endPoint) {
        if (startPoint == null || endPoint == null) {
            return;
        }
        // Built and given its listener once, on the first call. Later searches reuse it, so every
        // answer goes through the same listener.
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int i) {
                    // Only a successful search reaches the view; any other code leaves the map as
                    // it was.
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
        // Starts the search in the background and returns at once; the result arrives in
        // onDriveRouteSearched. The second argument is the route mode, and the nulls add no
        // pass-through points or avoided areas.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, ""));
    }

    /**
     * Stops an earlier poll, then queries at once and every 5000 ms.
     */
    public void queryOrderInTime(long orderId) {
        // Cancelling first keeps a single timer running, so calling this twice does not double the
        // query rate.
        cancelQueryInTime();
        queryTimer = new Timer();
        queryTimerTask = new TimerTask() {
            @Override
            public void run() {
                queryOrder(orderId);
            }
        };
        // With a delay of 0 and a period of 5000 ms, queries start at about 0 s, 5 s and 10 s
        // until cancelled.
        queryTimer.schedule(queryTimerTask, 0, 5000);
    }

    public void cancelQueryInTime() {
        if (queryTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the next poll builds a new one.
            queryTimer.cancel();
            queryTimer = null;
        }
        if (queryTimerTask != null) {
            queryTimerTask.cancel();
            queryTimerTask = null;
        }
    }

    public void queryOrder(long orderId) {
        // Each query's subscription goes into the view's RxManager. ResponseTransformer turns the
        // EmResult2 into the CitylineOrder that onNext receives; the call runs on the io scheduler
        // and its answer is handled on the main thread.
        view.getRxManager().add(ApiClient.getInstance()
                .createApi(AppConfig.HOST, CitylineService.class)
                .getOrder(orderId)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<>(context, false, false, new NoErrSubscriberListener<CitylineOrder>() {
                    @Override
                    public void onNext(CitylineOrder order) {
                        view.showOrder(order);
                        // A driver's place is known from the driver's acceptance until the trip ends.
                        if (order.driverId != 0 && order.status >= 10 && order.status <= 20) {
                            // For example, driverId 7 with status 15 moves the driver's place on
                            // the map, while status 30 or driverId 0 only updates the order.
                            view.showDriverLoc(order.orderId, order.driverLat, order.driverLng, order.bearing, order.serviceType);
                        }
                    }
                })));
    }
}
