/*
 * Acts as the data layer for the special-car ordering screen: each method turns a request into a
 * network call against AppConfig.HOST, through either ZhuancheService or the shared CommonService
 * built by ApiClient. Apart from queryCompany, each method passes its call through
 * ResponseTransformer, subscribes on the Rx IO scheduler and observes on the Android main thread.
 * Callers can therefore touch views directly inside their subscribers. The only shared state is
 * the Context, which only createOrder reads, and the calls need no fixed order.
 */
package com.quanora.zhuanche.mvp;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.AppConfig;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MacUtils;
import com.evterel.component.utils.MobileInfoUtil;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;

import java.util.List;

import rx.Observable;

public class ZhuancheModel implements ZhuancheContract.Model {

    /**
     * Only createOrder reads this, for the MAC, IMEI and IMSI lookups. Holding it keeps that
     * Context reachable for as long as this model lives.
     */
    private Context context;

    public ZhuancheModel(Context context) {
        this.context = context;
    }

    /**
     * Sends the caller's order fields together with device identifiers read at call time and two
     * fixed strings, "passenger" and "special", placed at their positions in the service call. The
     * reply goes through ResponseTransformer and is emitted as a Long.
     */
    @Override
    public Observable<Long> createOrder(long bookTime, Double budgetFee, long businessId, long companyId,
                                        long couponId, double couponFee, long modelId, long passengerId,
                                        String passengerName, String orderAddress, String passengerPhone, boolean prepayment,
                                        int estimateMinutes, double distanceKm, int isTaxiNormal) {
        MobileInfoUtil.getLocalIpAddress(context);
        String mac = MacUtils.getMobileMAC(context);
        String imei = MobileInfoUtil.getIMEI(context);
        String imsi = MobileInfoUtil.getIMSI(context);
        // The pickup name and coordinates sent here come from the last stored location, not from
        // the caller's arguments. They can differ from the start point the caller chose.
        String sourceName = EmUtil.getLastLoc().address;
        double longitude = EmUtil.getLastLoc().longitude;
        double latitude = EmUtil.getLastLoc().latitude;
        // The argument order must match createTaxiOrder's parameters exactly. Many neighbours
        // share a type (long ids, Strings, doubles), so a swap would still compile but send values
        // into the wrong fields.
        return ApiClient.getInstance().createApi(AppConfig.HOST, ZhuancheService.class)
                .createTaxiOrder(bookTime, budgetFee, businessId,
                        "passenger", companyId, couponId, couponFee,
                        modelId, passengerId, passengerName, orderAddress,
                        "special", passengerPhone, mac,
                        imei, imsi, sourceName,
                        longitude, latitude, prepayment, estimateMinutes, distanceKm, isTaxiNormal
                ).compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Takes no arguments and passes none to the service; the String emitted is what
     * ResponseTransformer yields from the reply.
     */
    @Override
    public Observable<String> queryStatus() {
        return ApiClient.getInstance().createApi(AppConfig.HOST, ZhuancheService.class)
                .getPassengerStatus()
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Goes through CommonService rather than ZhuancheService, forwarding driverId, city and
     * orderId unchanged.
     */
    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String city, long orderId) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getDriverLoc(driverId, city, orderId)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<CompanyInfo> queryCompany(double lat, double lng, String currentCity, String cityCode) {
        return null;
    }

    @Override
    public Observable<ZhuancheOrder> getTaxiOrder(long orderId) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, ZhuancheService.class)
                .getTaxiOrder(orderId)
                .compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The caller cannot choose the cancel reason: the same fixed string is sent with every
     * cancellation.
     */
    @Override
    public Observable<Object> cancelOrder(long orderId) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .cancelOrder(orderId, "不想要了")
                .compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getDriverInfo(driverId)
                .compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * bid goes straight to getBusiness, with no check here for zero or negative ids.
     */
    @Override
    public Observable<BusinessResult> queryZcBusiness(long bid) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, ZhuancheService.class)
                .getBusiness(bid)
                .compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Arguments are reordered for the service: businessId, distance, modelId, minutes, couponId,
     * then the passenger id. The boxed Long and Double inputs are passed straight through, with no
     * default applied here.
     */
    @Override
    public Observable<BudgetBean> queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long minutes, long couponId) {
        // The passenger id is sent only when logged in. Otherwise null goes in its place.
        // companyId is not used.
        return ApiClient.getInstance().createApi(AppConfig.HOST, ZhuancheService.class)
                .queryPrice(businessId, distance, modelId, minutes, couponId,
                        EmUtil.getIsLogin() ? EmUtil.getPasId() : null)
                .compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The service takes payType before orderId, the reverse of this method's parameter order, with
     * paySn last.
     */
    @Override
    public Observable<Object> payOrder(long orderId, String payType, String paySn) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .payOrder(payType, orderId, paySn)
                .compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

    }

    /**
     * createTime is forwarded unchanged; no parsing or formatting happens here.
     */
    @Override
    public Observable<List<QuanoraBaseOrder>> getRunningOrder(String createTime) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getRunningOrders(createTime)
                .compose(new ResponseTransformer()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
