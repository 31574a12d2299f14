/*
 * Declares the three roles of the bus-order flow screen. Model returns RxJava Observables for
 * order, line, driver and driver-location data. View is what FlowActivity implements, so a
 * presenter can push orders, titles, the cancel dialog and fragments to it. Presenter covers map
 * drawing, route planning, order querying and the lifecycle calls passed on by the activity.
 */
package com.garvoza.dzbus.mvp.dzbus;

import android.support.v4.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.rxmvp.RxManager;
import com.garvoza.dzbus.entity.LineDetailBean;

import rx.Observable;

public interface FlowContract {
    /**
     * Each method returns an Observable; FlowModelImpl delivers its results on the Android main
     * thread.
     */
    interface Model {

        Observable<BusOrder> getBusOrder(long orderId);

        Observable<LineDetailBean> getLineDetail(String lineUuid);

        Observable<DriverInfo> queryDriver(long driverId);

        Observable<DriverLoc> getDriverLoc(long driverId, String plateNo, long orderId);
    }

    interface View {
        void setTitle(BusOrder busOrder);

        RxManager getRxManager();

        void showOrder(BusOrder busOrder);

        void onCancelOrderSuc();

        /**
         * FlowActivity shows this notice at most once per instance.
         */
        void showDialog();

        void switchFragment(Fragment fragment);
    }

    interface Presenter {

        void initMap();

        void getSites();

        void showPath(DriveRouteResult driveRouteResult);

        void showDriveMarker(double lat, double lng, float bearing);

        void queryOrderInTime(long orderId);

        void cancelQueryInTime();

        void getDriverLoc(long driverId, String plateNo, long lastTime, long orderId);

        void zoomMap(int zoom, LatLng endPoint);

        void addStartAndEndMarker();

        void shareTravel();

        void routePlanByRouteSearch(LatLng start, LatLng end);

        void routePlanByOrderStatus();

        void locRefresh();

        void zoomMapByOrderStatus();

        /**
         * FlowActivity passes its onStart, onResume, onPause and onStop callbacks to these
         * methods.
         */
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void showDialog();

        void onDestroy();
    }
}
