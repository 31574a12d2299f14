/*
 * Drives the booking screen for "special" ride orders: it takes calls from the view, runs requests
 * through ZhuancheModel or ApiClient, and hands results back to the view, registering the
 * subscriptions with the view's RxManager. After an order is created, or a running order is
 * resumed, a Timer polls that order every 5 seconds. Each poll keeps a local DymOrder copy of an
 * unfinished order, deletes the copy of a finished one, and fetches the driver's location. Payment
 * goes to WeChat or Alipay by channel. The Alipay result comes back through a main-thread Handler,
 * which also carries delayed retries of the nearby-driver search. AMap geocode and route search
 * objects are built on first use and answer through listeners.
 */
package com.quanora.zhuanche.mvp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
import com.evterel.common.CommonService;
import com.evterel.common.entity.CouonListBean;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.NearDriver;
import com.evterel.component.AppConfig;
import com.evterel.component.entity.DymOrder;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ErrorCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.result.EmResult2;
import com.evterel.component.result.PayResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.ZhuancheConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;

/**
 * Serves as both the contract presenter and the AMap geocode listener, so reverse-geocode answers
 * arrive in onRegeocodeSearched on this same object.
 */
public class ZhuanchePresenter implements GeocodeSearch.OnGeocodeSearchListener, ZhuancheContract.Presenter {

  private ZhuancheContract.View view;

  private Context context;

  private ZhuancheModel orderApi;

  /**
   * Created on the first reverse-geocode request, with this presenter as its listener, and reused
   * afterwards.
   */
  private GeocodeSearch geocodeSearch;

  /**
   * Created on the first route request that has both endpoints; later requests reuse it and its
   * listener.
   */
  RouteSearch routeSearch;

  /**
   * Polling timer started by queryOrderInTime and null while no order is polled; at most one
   * exists, because queryOrderInTime cancels the old one first.
   */
  private Timer queryTimer;

  private TimerTask queryTimerTask;

  /**
   * Nearby-driver search radius taken from the server range config. The value 0 means not loaded
   * yet, and it makes queryNearDriver fetch the config first.
   */
  private double searchRadius = 0;

  /**
   * Latest running-order request, kept so that a repeat call to getRunningOrder can drop the
   * earlier request before it answers.
   */
  private Subscription runningOrderSubscription;

  /**
   * Continue-trip dialog currently or last shown, kept so that a newer one can dismiss it first.
   */
  private AlertDialog runningOrderDialog;

  /**
   * Receives the Alipay result and delayed nearby-driver retries; onDestory sets it to null, after
   * which pay results are dropped.
   */
  Handler handler;

  public ZhuanchePresenter(Context context, ZhuancheContract.View view) {
    // Every message goes to handleMessageResult. The handler uses the looper of the thread that
    // builds the presenter, so the presenter must be built on a thread that has a looper.
    handler = new Handler(msg -> {
      return ZhuanchePresenter.this.handleMessageResult(msg);
    });

    this.view = view;
    this.context = context;
    orderApi = new ZhuancheModel(context);
  }

  /**
   * 通过经纬度获取地址名称
   */
  @Override
  public void getAddressByLatlng(LatLng latLng) {
    // Asks for a reverse geocode within 200 metres in AMap coordinates; the answer comes back
    // asynchronously in onRegeocodeSearched.
    LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
    RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
    if (geocodeSearch == null) {
      geocodeSearch = new GeocodeSearch(context);
      geocodeSearch.setOnGeocodeSearchListener(this);
    }
    geocodeSearch.getFromLocationAsyn(regeocodeQuery);
  }

  /**
   * 高德利用方法回调
   */
  @Override
  public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    // A failed lookup is ignored, so the view keeps its previous address.
    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
      RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
      String nearPoiName = "";
      // The first returned POI closer than 100 metres becomes the short name.
      if (regeocodeAddress.getPois() != null && !regeocodeAddress.getPois().isEmpty()) {
        for (PoiItem pos : regeocodeAddress.getPois()) {
          if (pos.getDistance() < 100) {
            nearPoiName = pos.getTitle();
            break;
          }
        }
      }
      // Without such a POI, the province and city text are cut out of the formatted address; for a
      // formatted address made of province P, city C and rest R, the short name is R.
      String address = TextUtils.isEmpty(nearPoiName) ?
          regeocodeAddress.getFormatAddress().replace(regeocodeAddress.getProvince(), "")
              .replace(regeocodeAddress.getCity(), "") : nearPoiName;
      String detailAddress = result.getRegeocodeAddress().getFormatAddress();//详细地址
      // The view receives the short name and the full formatted address.
      view.getGeoAddress(address, detailAddress);
    }
  }

  @Override
  public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

  }

  @Override
  public void queryCompany(double lat, double lng, String startAddr, String endAddr) {

  }

  @Override
  public void onDestory() {
    // Dropping the pending messages stops a queued nearby-driver retry and an undelivered Alipay
    // result; the null field then tells payWithAli that the screen is gone.
    if (handler != null) handler.removeCallbacksAndMessages(null);
    handler = null;
  }

  @Override
  public void createOrder(long bookTime, Double budgetFee, long businessId, long companyId,
                          long couponId, double couponFee, long modelId, long passengerId,
                          String passengerName, String orderAddress, String passengerPhone,
                          boolean prepayment, int estimateMinutes, double distanceKm,
                          int isTaxiNormal) {
    view.getRxManager().add(
        orderApi.createOrder(bookTime, budgetFee, businessId, companyId, couponId, couponFee,
            modelId, passengerId, passengerName, orderAddress, passengerPhone, prepayment,
            estimateMinutes, distanceKm, isTaxiNormal)
            .subscribe(new ProgressSubscriber<>(context, true, false,
                new NoErrSubscriberListener<Long>() {
                  @Override
                  public void onNext(Long orderId) {
                    onOrderCreated(orderId);
                  }

                  public void onOrderCreated(Long orderId) {

                    // Refreshes the city count before polling starts.
                    RequestUtil.requestCityCount();
                    // Starts polling the new order at once and then every 5 seconds.
                    queryOrderInTime(orderId);
                  }
                }

            ))
    );
  }

  @Override
  public void cancelOrder(ZhuancheOrder order) {
    view.getRxManager().add(
        orderApi.cancelOrder(order.orderId)
            .subscribe(new ProgressSubscriber<>(context, true, true,
                new NoErrSubscriberListener<Object>() {
                  @Override
                  public void onNext(Object o) {
                    // The view is told only after the server accepts the cancel.
                    view.onCancelOrderSuc();
                  }
                }

            ))
    );
  }

  @Override
  public void routePlanByRouteSearch(final Double endLat, final Double endLng) {

  }

  @Override
  /**
   * 通过RouteSearch进行路线规划
   */
  public void routePlanByRouteSearch(LatLng startPoint, LatLng endPoint) {
    // Nothing is planned unless both points are known.
    if (startPoint != null && endPoint != null) {
      if (routeSearch == null) {
        routeSearch = new RouteSearch(context);
        // Only driving results are handled, since only driving routes are requested here.
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
          @Override
          public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

          }

          @Override
          public void onDriveRouteSearched(DriveRouteResult result, int i) {
            // A failed search leaves the current path on the view.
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
      LatLonPoint star = new LatLonPoint(startPoint.latitude, startPoint.longitude);
      LatLonPoint end = new LatLonPoint(endPoint.latitude, endPoint.longitude);
      RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(star, end);
      // Driving query with no via points, avoid areas or avoided road; its result arrives in
      // onDriveRouteSearched.
      RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");
      routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
    }
  }

  @Override
  public void queryOrder(final long orderId) {
    // Called once per poll; the returned status decides whether a local copy of the order is kept.
    view.getRxManager().add(
        orderApi.getTaxiOrder(orderId)
            .subscribe(new ProgressSubscriber<>(context, false, true, new HaveErrSubscriberListener<ZhuancheOrder>() {
              @Override
              public void onNext(ZhuancheOrder order) {
                handleOrder(order);
              }

              public void handleOrder(ZhuancheOrder order) {


                // A status below 30 counts as unfinished, so the local "special" record is created
                // or updated with id, status and driver. An order at status 20 is stored; one at
                // 30 or higher has its record removed.
                if (order.status < 30) {
                  //未完成将订单存入里面
                  DymOrder dymOrder = DymOrder.findByIDType(order.orderId, "special");
                  if (dymOrder == null) {
                    dymOrder = new DymOrder();
                  }
                  dymOrder.orderId = order.orderId;
                  dymOrder.orderType = "special";
                  dymOrder.orderStatus = order.status;
                  dymOrder.driverId = order.driverId;
                  dymOrder.saveOrUpdate();

                } else {
                  DymOrder dymOrder = DymOrder.findByIDType(order.orderId, "special");
                  if (dymOrder != null) {
                    dymOrder.delete();
                  }
                }

                // A driver id of 0 means no driver yet, so the location is fetched only once a
                // driver exists; companyId is passed where getDriverLoc expects the city id.
                if (order.driverId != 0) {
                  getDriverLoc(order.driverId, order.serviceType, order.companyId, orderId);
                }
                // The view gets the order whether or not a location request was made.
                view.showOrder(order);
              }

              @Override
              public void onError(int error) {
                // Only these two codes mean the order is gone; the local record is then dropped
                // and the view told. Other errors change nothing, and polling goes on.
                if (error == ErrorCode.ORDER_IS_NULL_ERR.getCode() || error == ErrorCode.QUERY_VALIDATE_ERR.getCode()) {
                  DymOrder dymOrder = DymOrder.findByIDType(orderId, "special");
                  if (dymOrder != null) {
                    dymOrder.delete();
                  }
                  view.orderNotExist();
                }
              }
            }))
    );
  }

  @Override
  public void queryDriver(ZhuancheOrder order) {
    // Once the driver request succeeds, the callback shows the given order again.
    view.getRxManager().add(
        orderApi.queryDriver(order.driverId)
            .subscribe(new ProgressSubscriber<>(
                context,
                false,
                false,
                info -> onDriverInfoLoaded(order, info)
            ))
    );
  }

  private void onDriverInfoLoaded(ZhuancheOrder order, DriverInfo info) {
    view.showOrder(order);
  }

  @Override
  public void queryZcBusiness(long cityId) {
    view.getRxManager().add(
        orderApi.queryZcBusiness(cityId)
            .subscribe(new ProgressSubscriber<>(context, false, false,
                new NoErrSubscriberListener<BusinessResult>() {
                  @Override
                  public void onNext(BusinessResult businessResult) {
                    showBusinessTypes(businessResult);
                  }

                  public void showBusinessTypes(BusinessResult businessResult) {
                    // A null or empty business list leaves the view as it is and shows a toast
                    // that the city has no service yet.
                    if (businessResult.companyBusinessVos != null && businessResult.companyBusinessVos.size() != 0) {
                      view.showZcBusType(businessResult.companyBusinessVos);
                    } else {
                      ToastUtil.showMessage(context, "当前城市暂未开通业务");
                    }
                  }
                }
            )));
  }

  @Override
  public void queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long minutes, long couponId) {
    view.getRxManager().add(
        orderApi.queryPrice(businessId, companyId, distance, modelId, minutes, couponId)
            .subscribe(new ProgressSubscriber<>(context, false, false, new NoErrSubscriberListener<BudgetBean>() {
              @Override
              public void onNext(BudgetBean budget) {
                showBudget(budget);
              }

              public void showBudget(BudgetBean budget) {
                // The budget goes to the view unchanged.
                view.showBudgetFee(budget);
              }
            })));
  }

  @Override
  public void queryStatus() {
    view.getRxManager().add(
        orderApi.queryStatus()
            .subscribe(new ProgressSubscriber<>(context, false, false, new NoErrSubscriberListener<String>() {
              @Override
              public void onNext(String status) {
                showStatus(status);
              }

              public void showStatus(String status) {
                // The status string goes to the view unchanged.
                view.showStatus(status);
              }
            })));
  }

  @Override
  public void payOrder(long orderId, String type, boolean isPreCharge) {
    view.getRxManager().add(
        orderApi.payOrder(orderId, type, isPreCharge ? "PRE_PAY_MENT" : "")
            .subscribe(new ProgressSubscriber<>(context, true, false, new HaveErrSubscriberListener<Object>() {
              @Override
              public void onNext(Object payBean) {
                try {
                  Gson gson = new Gson();
                  // A null body becomes an empty object, so it serialises to {} and still parses.
                  if (payBean == null) {
                    payBean = new Object();
                  }
                  // The response is turned back into JSON so that the channel fields can be read
                  // by key, whatever type Gson produced.
                  String string = gson.toJson(payBean);
                  JSONObject jsonObject = new JSONObject(string);
                  // WeChat needs the signed request fields. Alipay needs only the order string
                  // under ali_app_url, which optString reads as empty when the key is missing. Any
                  // other channel is reported as paid at once.
                  if (type.equals("CHANNEL_APP_WECHAT")) {
                    //微信支付
                    payWithWechat(jsonObject);
                  } else if (type.equals("CHANNEL_APP_ALI")) {
                    //阿里支付
                    String alipayStr = jsonObject.optString("ali_app_url");
                    payWithAli(alipayStr);
                  } else {
                    view.paySuc();
                  }
                } catch (JSONException e) {
                  // A parse error is only printed, so the view receives neither paySuc nor
                  // payFail.
                  e.printStackTrace();
                }
              }

              @Override
              public void onError(int error) {
                // The server rejected the pay request itself.
                view.payFail();
              }
            })));
  }

  private void payWithWechat(JSONObject json) {
    try {
      // Each field is read with getString, so a missing key throws and the view gets payFail
      // before WeChat is called.
      PayReq payReq = new PayReq();
      payReq.appId = json.getString("wx_app_id");
      payReq.partnerId = json.getString("wx_mch_id");
      payReq.prepayId = json.getString("wx_pre_id");
      payReq.nonceStr = json.getString("wx_app_nonce");
      payReq.timeStamp = json.getString("wx_app_ts");
      payReq.packageValue = json.getString("wx_app_pkg");
      payReq.sign = json.getString("wx_app_sign");
      payReq.extData = "app data";
      Log.e("wxPay", "正常调起支付");
      IWXAPI iwxApi = WXAPIFactory.createWXAPI(context, payReq.appId);
      // Hands the request to the WeChat app; its outcome is not reported through this presenter.
      iwxApi.sendReq(payReq);
    } catch (JSONException e) {
      view.payFail();
      e.printStackTrace();
    }
  }

  private void payWithAli(String orderInfo) {
    // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts the raw
    // result string as message 0.
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        // The context must be an Activity for this cast to succeed.
        PayTask alipay = new PayTask((Activity) context);
        String result = alipay.pay(orderInfo, true);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        // Reads the field once, so a concurrent onDestory cannot null it between the check and the
        // send; after destroy the result is dropped.
        Handler payHandler = handler;
        if (payHandler != null) {
          payHandler.sendMessage(msg);
        }
      }
    };
    Thread payThread = new Thread() {
      @Override
      public void run() {
        payRunnable.run();
      }
    };
    payThread.start();
  }

  /**
   * Runs on the handler's looper. Message 0 carries an Alipay result; any other message with a
   * LatLng is a delayed nearby-driver retry.
   */
  private boolean handleMessageResult(Message msg) {
    switch (msg.what) {
      case 0:
        PayResult payResult = new PayResult((String) msg.obj);
        String resultStatus = payResult.resultStatus;
        // Only result status 9000 leads to paySuc; any other status gets a failure toast and
        // payFail.
        if (resultStatus.equals("9000")) {
          Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
          view.paySuc();
        } else {
          Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
          view.payFail();
        }
        break;
      default:
        if (msg.obj instanceof LatLng) {
          LatLng latLng = (LatLng) msg.obj;
          queryNearDriver(latLng.latitude, latLng.longitude);
        }
        break;
    }
    // Always reports the message as handled.
    return true;
  }

  @Override
  public void queryNearDriver(double latitude, double longitude) {
    // With no radius yet, the range config is fetched first; the search resumes inside the
    // callback once the radius is known.
    if (searchRadius == 0) {
      Observable<ZhuancheConfig> configObservable = ApiClient.getInstance()
          .createApi(AppConfig.HOST, ZhuancheService.class)
          .getRangeConfig()
          .compose(new ResponseTransformer<>())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
          .subscribeOn(rx.schedulers.Schedulers.io());

      view.getRxManager().add(configObservable.subscribe(new ProgressSubscriber<>(context, false, false, new NoErrSubscriberListener<ZhuancheConfig>() {
        @Override
        public void onNext(ZhuancheConfig config) {
            applyRangeConfig(config);
        }

        public void applyRangeConfig(ZhuancheConfig zhuancheConfig) {
          // If the server still gives 0, the search is retried after 5 seconds by posting message
          // 1 with the position. handleMessageResult then calls back here, and the config is
          // fetched again.
          searchRadius = zhuancheConfig.passengerDistance;
          if (searchRadius == 0) {
            LatLng latLng = new LatLng(latitude, longitude);
            Message message = handler.obtainMessage(1, latLng);
            handler.sendMessageDelayed(message, 5000);
          } else {
            // A non-zero radius stays cached, so this recursive call and every later one go
            // straight to the driver search.
            queryNearDriver(latitude, longitude);
          }
        }
      })));

    } else {
      // Searches "special" drivers around the point with the cached radius; the network call runs
      // on io and the result arrives on the main thread.
      Observable<List<NearDriver>> observable = ApiClient.getInstance()
          .createApi(AppConfig.HOST, CommonService.class)
          .getNearDriver(latitude, longitude, searchRadius, "special", 100)
          .compose(new ResponseTransformer<>())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
          .subscribeOn(rx.schedulers.Schedulers.io());

      view.getRxManager().add(observable.subscribe(new ProgressSubscriber<>(context, false, false, list -> ZhuanchePresenter.this.showNearDriver(list))));
    }
  }


  private void showNearDriver(List<NearDriver> list) {
    // A null list leaves the view as it is.
    if (list != null) {
      view.showNearDriver(list);
    }
  }

  @Override
  public void queryOrderInTime(long orderId) {
    // Stops any earlier poll, so only one order is polled at a time.
    cancelQueryInTime();
    queryTimer = new Timer();
    queryTimerTask = new TimerTask() {
      @Override
      public void run() {
        // Runs on the Timer's own background thread, not the main thread.
        queryOrder(orderId);
      }
    };
    // The first poll runs immediately, then one every 5000 ms until cancelQueryInTime.
    queryTimer.schedule(queryTimerTask, 0, 5000);
  }

  @Override
  public void cancelQueryInTime() {
    // Either field may be null; with nothing running this call does nothing.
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
  public void getDriverLoc(long driverId, String rideType, long cityId, long orderId) {
    view.getRxManager().add(
        orderApi.getDriverLoc(driverId, rideType, cityId)
            .subscribe(new ProgressSubscriber<>(context, false, false, new NoErrSubscriberListener<DriverLoc>() {
              @Override
              public void onNext(DriverLoc driverLoc) {
                showDriverLocation(driverLoc);
              }

              public void showDriverLocation(DriverLoc driverLoc) {
                // The view gets the order id and ride type along with the coordinates and bearing.
                if (driverLoc != null) {
                  view.showDriverLoc(orderId, driverLoc.latitude, driverLoc.longitude, driverLoc.bearing, rideType);
                }
              }
            })));
  }

  @Override
  public void getRunningOrder() {
    // Drops an earlier unanswered request, so only the latest answer can open the dialog.
    if (runningOrderSubscription != null) {
      runningOrderSubscription.unsubscribe();
    }
    runningOrderSubscription = orderApi.getRunningOrder("special")
        .subscribe(new ProgressSubscriber<>(context, false, false, list -> showRunningOrderDialog(list)));
    // Also registered with the view's RxManager.
    view.getRxManager().add(runningOrderSubscription);
  }

  private void showRunningOrderDialog(List<QuanoraBaseOrder> orderList) {
    // Only the first running order is offered.
    if (orderList != null && orderList.size() != 0) {
      QuanoraBaseOrder baseOrder = orderList.get(0);

      // An open dialog is dismissed first, so repeated calls never stack dialogs.
      if (runningOrderDialog != null && runningOrderDialog.isShowing()) {
        runningOrderDialog.dismiss();
      }
      runningOrderDialog = new AlertDialog.Builder(context)
          .setMessage("您还有订单未完成，是否继续行程?")
          .setPositiveButton("确定", (di, which) -> onContinueTripConfirmed(baseOrder, di, which))
          .setNegativeButton("取消", (di, which) -> onRestoreTripCancelled(di, which))
          .create();
      // Neither back nor an outside touch closes the dialog, so the user has to press one of the
      // two buttons.
      runningOrderDialog.setCanceledOnTouchOutside(false);
      runningOrderDialog.setCancelable(false);
      runningOrderDialog.show();
    } else {//如果没有历史订单,删除已经完成的订单
      // With no running order on the server, each local "special" record is deleted; records of
      // other types stay.
      List<DymOrder> dymOrders = DymOrder.findAll();
      if (dymOrders.size() != 0) {
        for (DymOrder dymOrder : dymOrders) {
          if (dymOrder.orderType.equals("special")) {
            dymOrder.delete();
          }
        }
      }
    }
  }

  private void onContinueTripConfirmed(QuanoraBaseOrder orderBack, DialogInterface di, int which) {
    // Resumes 5-second polling of the chosen order by its id.
    queryOrderInTime(orderBack.id);
  }

  private void onRestoreTripCancelled(DialogInterface di, int which) {
    // The view decides whether to close or restore itself.
    view.finishOrRestore();
  }

  @Override
  public void queryCoupons() {
    // Requests page 1 with up to 100 "special" coupons for the current passenger. ResponseMapper
    // keeps the whole EmResult2 wrapper, so the data list is read in the callback.
    Observable<EmResult2<List<CouonListBean>>> couponObservable = ApiClient.getInstance()
        .createApi(AppConfig.HOST, CommonService.class)
      .couponList(EmUtil.getPasId(), 1, 100, "special")
        .map(new ResponseMapper())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    view.getRxManager().add(couponObservable.subscribe(new ProgressSubscriber<>(context, false, false, new NoErrSubscriberListener<EmResult2<List<CouonListBean>>>() {
      @Override
      public void onNext(EmResult2<List<CouonListBean>> result) {
          showCouponSize(result);
      }

      public void showCouponSize(EmResult2<List<CouonListBean>> listEmResult2) {

        // Counts only coupons with status 1; for statuses 1, 2 and 1 the view gets 2, and a null
        // or empty list gives 0.
        int size = 0;
        if (listEmResult2.getData() != null && listEmResult2.getData().size() != 0) {
          for (CouonListBean couponBean : listEmResult2.getData()) {
            if (couponBean.status == 1) {
              size++;
            }
          }
        }
        view.showCouponSize(size);
      }
    })));
  }

}
