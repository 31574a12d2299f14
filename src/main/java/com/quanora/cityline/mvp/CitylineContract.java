/*
 * Declares the three roles of the intercity order screen. Model returns rx Observables for queries
 * and order commands, Presenter lists the actions the screen can trigger, and View holds the
 * callbacks used to push results back. CitylineActivity implements View and passes itself to
 * CitylinePresenter, so results reach it as calls such as showOrder, showPath and showDriveMarker.
 */
package com.quanora.cityline.mvp;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.entity.CitylineOrder;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.rxmvp.RxManager;
import com.quanora.cityline.entity.BudgetBean;
import com.quanora.cityline.entity.BusinessResult;
import com.quanora.cityline.entity.ZcBusiness;

import java.util.List;

import rx.Observable;

/**
 * 城际约租车契约者
 */
public interface CitylineContract {

    /**
     * Each operation returns an rx Observable instead of a value, so callers get the result by
     * subscribing.
     */
    interface Model {//业务逻辑接口

        Observable<BusinessResult> queryZcBusiness(long cityid);

        Observable<BudgetBean> queryPrice(Long startTime, Long fromLocationId, Double mileage, Long endLocationId, Long carTypeId);

        Observable<CompanyInfo> queryCompany(double orderLat, double orderLng, String serviceType, String s);

        Observable<Long> createOrder(long cityId,
                                     double estimateFee,
                                     long startTime,
                                     long endCityId,
                                     long endLocationId,
                                     long quanoraStartTime,
                                     long carTypeId,
                                     String endAddr,
                                     String remark,
                                     String linkPhone);

        Observable<Object> cancelOrder(long userId);

        Observable<CitylineOrder> getTaxiOrder(long orderId);

        Observable<DriverInfo> queryDriver(long driverId);

        Observable<DriverLoc> getDriverLoc(long orderId, String service, long driverId);

    }

    interface View {

        /**
         * Gives the presenter the view's RxManager; the activity returns the one it inherits.
         */
        RxManager getRxManager();

        /**
         * 绑定View
         */
        void initView();

        /**
         * 地图
         */
        void initMap();

        /**
         * 显示车型，业务类型
         *
         * @param zcBusiness 业务类型
         */
        void showZcBusType(List<ZcBusiness> zcBusiness);


        void showBudgetFee(BudgetBean budgetBean);

        void showPath(DriveRouteResult driveRouteResult);


        /**
         * The activity redraws both markers here and fits the camera unless the user has dragged
         * the map.
         */
        void addStartAndEndZoomLoc(LatLng startLatlng, LatLng endLatlng);

        void getGeoAddress(String format_address, String name);

        void setLocPos(AMapLocation locPos);

        void addCenterMarker();

        void createOrderSuc(CitylineOrder id);

        void onCancelOrderSuc();

        void actFinish();

        /**
         * The activity calls this from showOrder too, so an implementation must tolerate repeated
         * calls.
         */
        void initFragment();

        void initToolbar();

        /**
         * 展示订单
         * @param order
         */
        void showOrder(CitylineOrder order);


        void showDriveMarker(double driverLat, double driverLng, float bearing);

        /**
         * The activity filters by order id and status here, then forwards to showDriveMarker on
         * the UI thread.
         */
        void showDriverLoc(long orderId, double driverLat, double driverLng, float bearing, String serviceType);
    }

    interface Presenter {

        void queryZcBusiness(long cityId);

        void  queryPrice(Long startTime, Long fromLocationId, Double mileage, Long endLocationId, Long carTypeId);

        void createOrder(final long cityId,
                         final double estimateFee,
                         final long startTime,
                         final long endCityId,
                         final long endLocationId,
                         final long quanoraStartTime,
                         final long carTypeId,
                         final String endAddr,
                         String remark,
                         String linkPhone);

        void cancelOrder(CitylineOrder taxiOrder);

        void getAddressByLatlng(LatLng latLng);

        /**
         * The activity passes either the user's location or the previous driver position as the
         * start.
         */
        void routePlanByRouteSearch(LatLng startLatlng, LatLng endLatlng);

        void queryCompany(double orderLat, double orderLng, String serviceType, String s);

        /**
         * The activity calls this on resume, after payment and on each status push, and pairs it
         * with cancelQueryInTime on pause and on cancellation.
         */
        void queryOrderInTime(long orderId);

        void queryOrder(long orderId);

        void queryDriver(CitylineOrder citylineOrder);

        void getDriverLoc(long orderId, String serviceType, long driverId, long lastIdleTime);

        void onDestory();

        void cancelQueryInTime();
    }
}
