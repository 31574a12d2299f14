/*
 * Implements the Model as a stateless set of network calls. Each method obtains a service for
 * AppConfig.HOST from ApiClient and calls one endpoint. It passes the result through
 * ResponseTransformer, subscribes on the io scheduler and observes on the Android main thread.
 * Subscribers can therefore update views directly, and each subscription makes a fresh request.
 */
package com.garvoza.pinche.mvp.pinche;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.AppConfig;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.garvoza.pinche.PincheService;

import rx.Observable;

public class FlowModelImpl implements FlowContract.Model {


    @Override
    public Observable<PincheOrder> getPincheOrder(long orderId) {
        // Order details come from PincheService, while the two driver calls below use
        // CommonService.
        return ApiClient.getInstance()
                .createApi(AppConfig.HOST, PincheService.class)
                .getOrderInfo(orderId)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        return ApiClient.getInstance()
                .createApi(AppConfig.HOST, CommonService.class)
                .getDriverInfo(driverId)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String from,long orderId) {
        // from and orderId are passed to the endpoint unchanged.
        return ApiClient.getInstance()
                .createApi(AppConfig.HOST, CommonService.class)
                .getDriverLoc(driverId,from,orderId)
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
