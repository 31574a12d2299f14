/*
 * Fetches bus-flow data over the network for FlowContract.Model. Each method gets an API interface
 * from ApiClient for AppConfig.HOST, calls one endpoint and passes the result through
 * ResponseTransformer. The call runs on the IO scheduler and results are delivered on the Android
 * main thread, so presenter subscribers can update views directly. Order and line detail come from
 * BusService, driver data from CommonService.
 */
package com.garvoza.dzbus.mvp.dzbus;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.AppConfig;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.entity.LineDetailBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FlowModelImpl implements FlowContract.Model {

    @Override
    public Observable<BusOrder> getBusOrder(long orderId) {
        // subscribeOn picks where the request runs; observeOn moves emissions back to the main
        // thread for the view.
        return ApiClient.getInstance().createApi(AppConfig.HOST, BusService.class)
                .getBusOrder(orderId)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LineDetailBean> getLineDetail(String lineUuid) {
        return ApiClient.getInstance().createApi(AppConfig.HOST, BusService.class)
                .getLineDetail(lineUuid)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        // Driver information is served by the shared CommonService rather than the bus-specific
        // one.
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getDriverInfo(driverId)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String plateNo, long lastTime) {
        // The third argument is forwarded unchanged as the service call's third parameter.
        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getDriverLoc(driverId, plateNo, lastTime)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
