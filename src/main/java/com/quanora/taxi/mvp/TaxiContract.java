/*
 * MVP contract of the taxi screen: View lists what the presenter may call on the screen, and
 * Presenter lists what the screen may ask for. Requests go in as places, coordinates and order
 * ids. Answers come back as orders, addresses, nearby drivers, driver places and driving routes.
 * getRxManager lets the presenter hand its subscriptions to the view.
 */
package com.quanora.taxi.mvp;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.NearDriver;
import com.evterel.component.rxmvp.RxManager;
import com.quanora.taxi.entity.TaxiOrder;
import com.quanora.taxi.entity.TaxiPlace;

import java.util.List;

public interface TaxiContract {

    interface View {

        RxManager getRxManager();

        void initFragment();

        void initToolbar();

        void initView();

        void initMap();

        void getGeoAddress(String address, String detailAddress);

        void addCenterMarker();

        void createOrderSuc(TaxiOrder order);

        void addStartAndEndZoomLoc(LatLng startLatLng, LatLng endLatLng);

        void finishOrRestore();

        void onCancelOrderSuc();

        void showPath(DriveRouteResult driveRouteResult);

        void showOrder(TaxiOrder order);

        void showDriveMarker(double latitude, double longitude, float bearing);

        void showNearDriver(List<NearDriver> nearDrivers);

        /**
         * Takes the same order id, place, bearing and serviceType that CitylinePresenter passes to
         * its own view's showDriverLoc.
         */
        void showDriverLoc(long orderId, double lat, double lon, float bearing, String serviceType);

        void orderNotExist();

        void actFinish();

        void setLocPos(AMapLocation aMapLocation);
    }

    interface Presenter {

        void getAddressByLatlng(LatLng latLng);

        void queryNearDriver(double latitude, double longitude);

        /**
         * Takes the start and the end as TaxiPlace values, each with coordinates, address and
         * detailAddr.
         */
        void createOrder(TaxiPlace startPlace, TaxiPlace endPlace);

        void queryOrderInTime(long orderId);

        void cancelQueryInTime();

        void getRunningOrder();

        void routePlanByRouteSearch(LatLng startPoint, LatLng endPoint);
    }
}
