/*
 * Defines the MVP contract for the ride-hailing screen. View holds the callbacks the presenter
 * drives, Model holds data calls that each return an rx.Observable, and Presenter holds the
 * actions the view triggers. Many Presenter methods share names and parameters with Model calls,
 * and View has matching display callbacks such as showOrder, showBudgetFee and onCancelOrderSuc.
 */
package com.quanora.zhuanche.mvp;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.NearDriver;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.rxmvp.RxManager;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.ZcBusiness;

import java.util.List;

import rx.Observable;

public interface ZhuancheContract {

    /**
     * Screen callbacks. getRxManager gives the presenter the view's RxManager.
     */
    interface View {

        void initToolbar();

        void initMap();

        void initView();

        void initFragment();

        void showOrder(ZhuancheOrder order);

        void setLocPos(AMapLocation aMapLocation);

        void showNearDriver(List<NearDriver> nearDrivers);

        void addCenterMarker();

        void getGeoAddress(String country, String adCode);

        void onCancelOrderSuc();

        void showStatus(String statusStr);

        void showDriverLoc(long orderId, double lat, double lng, float angle, String middlePos);

        void showDriveMarker(double lat, double lng, float angle);

        /**
         * Two showPath overloads: one takes an int array disTime with a navigation path, the other
         * takes a drive route search result.
         */
        void showPath(int[] disTime, AMapNaviPath naviPath);

        void showPath(DriveRouteResult result);

        void showCouponSize(int size);

        RxManager getRxManager();

        void orderNotExist();

        void finishOrRestore();

        void createOrderSuc(ZhuancheOrder order);

        void paySuc();

        void payFail();

        void addStartAndEndZoomLoc(LatLng start, LatLng end);

        void showLeft(int left, int all);

        void showZcBusType(List<ZcBusiness> zcBusinesses);

        void showBudgetFee(BudgetBean budgetBean);

        /**
         * Takes the same trySee flag that Presenter.payOrder receives.
         */
        void showPayDialog(boolean trySee, Context context);

        void showPrePay(ZhuancheOrder order);

        void actFinish();
    }

    /**
     * Each call returns an rx.Observable that the caller subscribes to for the result.
     */
    interface Model {
        Observable<CompanyInfo> queryCompany(double start_lat, double start_lng, String cityCode, String adNumber);

        Observable<List<QuanoraBaseOrder>> getRunningOrder(String phone);

        Observable<String> queryStatus();

        Observable<DriverInfo> queryDriver(long driverId);

        Observable<DriverLoc> getDriverLoc(long orderId, String passengerDriverTag, long driverId);

        Observable<Object> cancelOrder(long orderId);

        Observable<ZhuancheOrder> getTaxiOrder(long orderId);

        /**
         * createOrder emits a Long. The boxed Double budgetFee can be null, unlike the primitive
         * couponFee and distanceKm.
         */
        Observable<Long> createOrder(long bookTime, Double budgetFee, long businessId, long companyId, long couponId,
                                     double couponFee, long modelId, long passengerId, String passengerName,
                                     String orderAddress, String passengerPhone, boolean prepayment, int estimateMinutes, double distanceKm,
                                     int isTaxiNormal);

        Observable<Object> payOrder(long orderId, String couponId, String payWay);

        Observable<BusinessResult> queryZcBusiness(long companyId);

        /**
         * The boxed Long and Double parameters can be null, while couponId is a primitive long.
         */
        Observable<BudgetBean> queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long minutes, long couponId);

    }

    interface Presenter {

        void queryCompany(double start_lat, double start_lng, String cityCode, String adNumber);

        void queryNearDriver(double lat, double lng);

        void getRunningOrder();

        void queryStatus();

        void getAddressByLatlng(LatLng latLng);

        void queryDriver(ZhuancheOrder zhuancheOrder);

        void getDriverLoc(long orderId, String passengerDriverTag, long driverId, long companyId);

        void queryOrder(long orderId);

        void cancelOrder(ZhuancheOrder currentOrder);

        /**
         * Route planning from explicit start and end points. The overload below takes end
         * coordinates only.
         */
        void routePlanByRouteSearch(LatLng startPoint, LatLng endPoint);

        /**
         * Paired with cancelQueryInTime, which takes no order id.
         */
        void queryOrderInTime(long orderId);

        void queryCoupons();

        void cancelQueryInTime();

        void routePlanByRouteSearch(Double endLat, Double endLng);

        void createOrder(long bookTime, Double budgetFee, long businessId, long companyId, long couponId,
                         double couponFee, long modelId, long passengerId, String passengerName, String orderAddress,
                         String passengerPhone, boolean prepayment, int estimateMinutes, double distanceKm, int isTaxiNormal);

        void queryZcBusiness(long companyId);

        void queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long minutes, long couponId);

        /**
         * Unlike Model.payOrder, the third argument here is a boolean trySee rather than a payWay
         * string.
         */
        void payOrder(long orderId, String couponId, boolean trySee);

        void onDestory();


    }
}
