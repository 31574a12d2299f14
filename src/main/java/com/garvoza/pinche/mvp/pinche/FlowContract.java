/*
 * Declares the three roles of the carpool order screen. Model returns the order, the driver's
 * details and the driver's location as RxJava Observables. View is what FlowActivity implements to
 * render orders, titles, fragments and dialogs. Presenter covers map zoom, markers, route
 * planning, polling and lifecycle forwarding.
 */
package com.garvoza.pinche.mvp.pinche;

import android.support.v4.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface FlowContract {

    interface Model {
        /**
         * Each method returns an Observable, so the request runs only when a caller subscribes.
         */
        Observable<PincheOrder> getPincheOrder(long orderId);
        Observable<DriverInfo> queryDriver(long driverId);
        Observable<DriverLoc> getDriverLoc(long driverId,String from,long orderId);
    }

    interface View {

        /**
         * Called for every order update, not only the first.
         */
        void showOrder(PincheOrder pincheOrder);


        RxManager getRxManager();

        void setTitle(PincheOrder pincheOrder);

        void switchFragment(Fragment fragment);

        void showDialog();

        void onCancelOrderSuc();

    }

    interface Presenter {

        void zoomMap(int reStatus, LatLng latLng);

        void routePlanByOrderStatus();

        void zoomMapByOrderStatus();

        void addStartAndEndMarker();

        void initMap();

        /**
         * Unlike the Model method, this one also takes an endTime.
         */
        void getDriverLoc(long driverId,String from,long orderId,long endTime);

        void showDriveMarker(double driverLat, double driverLng, float angle);

        void shareTravel();

        void locRefresh();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void showPath(DriveRouteResult driveRouteResult);

        /**
         * 计算两点间的路径
         */
        void routePlanByRouteSearch(LatLng start, LatLng end);

        void cancelQueryInTime();

        /**
         * Takes an order id, while cancelQueryInTime takes no arguments.
         */
        void queryOrderInTime(long orderId);


        void showDialog();
    }
}
