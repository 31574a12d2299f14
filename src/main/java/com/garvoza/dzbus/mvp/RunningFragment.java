/*
 * Shows the live state of one bus order and offers actions on it. The host supplies the order
 * through setArguments under the "busOrder" key or by calling updateOrder; onCreateView binds the
 * views and then renders whatever order is held. updateOrder maps the order's status code to hint
 * text, view visibility and click handlers, and rebinds the handlers on each call so they act on
 * the newest order. For status 8 with a nonzero arrive time, a Timer counts down the boarding wait
 * on a background thread and posts each tick to the UI thread; the countdown stops in onStop and
 * whenever another status arrives. Cancel and refresh go to the ActFragmentBridge, the other
 * actions open activities, a phone call or the security dialog.
 */
package com.garvoza.dzbus.mvp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarotia.hf.securitycenter.activity.CallPoliceActivity;
import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;
import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.OrderMoreMenu;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.PassengerInfoActivity;
import com.evterel.common.activity.RefundDetailActivity;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.ALineDetailActivity;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener only for the station detail button; every other view gets its
 * own listener.
 */
public class RunningFragment extends Fragment implements View.OnClickListener{

  /**
   * These views stay null until onCreateView runs, and updateOrder treats a null driverNameView as
   * "view not built yet".
   */
  TextView driverNameView, driverStarView, carNumberView, carTypeView;
  TextView startStationView, endStationView;
  TextView statusTimeView;
  TextView countTimeView, totalFeeView;
  TextView hintText;
  ImageView hintIcon, refreshButton, driverPhotoView;
  private ImageView stationDetailButton;
  LinearLayout callPoliceLayout, callServiceLayout, callPhoneLayout, cancelOrderLayout,
      moreLayout, reviewLayout, driverCarInfoLayout, countTimeLayout;
  LinearLayout topControl;
  private TextView rideCodeView;
  private FrameLayout seatsLayout;
  private TextView seatsText;

  /**
   * The latest order, read at click time by the listeners and by the countdown when it computes
   * its deadline.
   */
  BusOrder order;
  /**
   * May be null; onCancelClick and onRefreshClick then do nothing.
   */
  ActFragmentBridge bridge;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dzbus_running_fragment, container, false);

    topControl = (LinearLayout) view.findViewById(R.id.top_control);

    driverCarInfoLayout = (LinearLayout) view.findViewById(R.id.driver_car_info_con);
    driverNameView = (TextView) view.findViewById(R.id.driver_name);
    driverStarView = (TextView) view.findViewById(R.id.driver_star);
    carNumberView = (TextView) view.findViewById(R.id.car_number);
    rideCodeView = view.findViewById(R.id.status_code);
    carTypeView = (TextView) view.findViewById(R.id.car_type);
    driverPhotoView = (ImageView) view.findViewById(R.id.driver_photo);

    callPoliceLayout = (LinearLayout) view.findViewById(R.id.call_police);
    callServiceLayout = (LinearLayout) view.findViewById(R.id.call_service);
    callPhoneLayout = (LinearLayout) view.findViewById(R.id.call_phone);
    moreLayout = (LinearLayout) view.findViewById(R.id.more);
    refreshButton = (ImageView) view.findViewById(R.id.refresh_btn);


    cancelOrderLayout = (LinearLayout) view.findViewById(R.id.cancel_order);
    hintText = (TextView) view.findViewById(R.id.hint_text);
    hintIcon = (ImageView) view.findViewById(R.id.hint_iv);
    countTimeLayout = (LinearLayout) view.findViewById(R.id.count_time_con);
    stationDetailButton = view.findViewById(R.id.iv_station_detail);
    startStationView = (TextView) view.findViewById(R.id.start_station);
    endStationView = (TextView) view.findViewById(R.id.end_station);
    statusTimeView = (TextView) view.findViewById(R.id.status_time);
    countTimeView = (TextView) view.findViewById(R.id.count_time);
    reviewLayout = (LinearLayout) view.findViewById(R.id.review_con);
    totalFeeView = (TextView) view.findViewById(R.id.total_fee);
    seatsLayout = view.findViewById(R.id.dzBusRunningFragmentFlSeats);
    seatsText = view.findViewById(R.id.dzBusRunningFragmentTvSeats);

    // The fragment itself handles this click, which opens the line detail screen.
    stationDetailButton.setOnClickListener(this);

    // Renders an order that arrived through setArguments or updateOrder before the view existed;
    // with no order this returns early.
    updateOrder(order);

    moreLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the field at click time, so a later updateOrder changes which order the menu acts
        // on; the call fails if no order was ever set.
        OrderMoreMenu.show(getContext(),moreLayout,order.orderId);
      }
    });

    return view;
  }

  public void setBridge(ActFragmentBridge bridge) {
    this.bridge = bridge;
  }

  @Override
  public void setArguments(@Nullable Bundle args) {
    // A null bundle is ignored entirely, so super.setArguments is not called and the current order
    // is kept.
    if (args == null) return;
    super.setArguments(args);
    order = (BusOrder) args.getSerializable("busOrder");
  }

  /**
   * Makes the driver photo load at most once per fragment instance; a later order with a different
   * photo path does not reload it.
   */
  boolean photoLoaded = false;

  public void updateOrder(final BusOrder order) {
    this.order = order;
    // Before onCreateView only the order is stored; the rendering happens later, when onCreateView
    // calls back into this method.
    if (driverNameView == null) return;
    if (order == null) return;
    // The seat count is the number of comma-separated entries in sorts, e.g. "3,4,7" gives 3 and
    // shows "座位:3". String.split drops trailing empty entries, so "3,4," counts 2.
    int seatsLength=0;
    if (!TextUtils.isEmpty(order.sorts)) {
      String[] split = order.sorts.split(",");
      seatsLength = split.length;
    }

    if (seatsLength >0){
      seatsText.setText("座位:"+seatsLength);
      seatsLayout.setVisibility(View.VISIBLE);
      // The listener captures the order passed to this call, so the passenger list opens for that
      // orderId.
      seatsLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent passengerInfo = new Intent(getContext(), PassengerInfoActivity.class);
          passengerInfo.putExtra("type","country");
          passengerInfo.putExtra("orderId", order.orderId);
          startActivity(passengerInfo);
        }
      });
    }else {
      seatsLayout.setVisibility(View.GONE);
    }
    startStationView.setText(order.startStationName);
    endStationView.setText(order.endStationName);

    driverNameView.setText(order.driverNickName);
    // A star value of 0 is shown as 5.
    driverStarView.setText("" + (order.driverStar == 0 ? 5 : order.driverStar));
    carNumberView.setText(order.vehicleNo);
    // A null brand, model or colour becomes an empty string, so the parts stay separated by single
    // spaces, e.g. brand null and model "X" gives " X " plus the colour.
    carTypeView.setText(
        (order.brand == null ? "" : order.brand) + " " +
            (order.model == null ? "" : order.model) + " " +
            (order.vehicleColor == null ? "" : order.vehicleColor)
    );
    rideCodeView.setText(order.rideCode);

    // Resets the hint to orange on every update, because the wait-timeout path turns it red.
    hintText.setTextColor(Color.parseColor("#F5A623"));
    statusTimeView.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", order.bookTime));
    // The refund icon and fee are hidden by default and only shown by the branches below that need
    // them.
    hintIcon.setVisibility(View.GONE);
    totalFeeView.setVisibility(View.GONE);
    if (order.isCancelButton == 1) {
      cancelOrderLayout.setVisibility(View.VISIBLE);
    } else {
      cancelOrderLayout.setVisibility(View.GONE);
    }

    // Any update that is not status 8 with a nonzero arrive time ends a running countdown, so a
    // stale timer cannot overwrite the hint after the status moves on.
    if (order.status != 8 || order.arriveTime == 0) {
      stopCountdown();
    }

    // Each branch below sets only some views; a view a branch does not touch, such as reviewLayout
    // outside the 15/25 branch, keeps the visibility left by an earlier update or the layout.
    if (order.status== 5) {
      hintText.setVisibility(View.VISIBLE);
      hintText.setText("行程尚未开始");
      statusTimeView.setVisibility(View.VISIBLE);
      driverCarInfoLayout.setVisibility(View.VISIBLE);
      countTimeLayout.setVisibility(View.GONE);
      callPoliceLayout.setVisibility(View.GONE);
      callServiceLayout.setVisibility(View.VISIBLE);
      callPhoneLayout.setVisibility(View.VISIBLE);
      moreLayout.setVisibility(View.GONE);
    } else if (order.status == 6) {
      hintText.setText("车辆即将进站，请您耐心等候");
      driverCarInfoLayout.setVisibility(View.VISIBLE);
      countTimeLayout.setVisibility(View.GONE);
      callPoliceLayout.setVisibility(View.VISIBLE);
      callServiceLayout.setVisibility(View.VISIBLE);
      callPhoneLayout.setVisibility(View.VISIBLE);
      statusTimeView.setVisibility(View.VISIBLE);
      moreLayout.setVisibility(View.GONE);
    } else if (order.status== 8) {
      // Status 8 splits on arriveTime: with 0 there is no deadline to count to, so only a waiting
      // hint is shown.
      if (order.arriveTime == 0) {
        hintText.setText("司机已到达，请耐心等候,即将开始验票");
        driverCarInfoLayout.setVisibility(View.VISIBLE);
        countTimeLayout.setVisibility(View.GONE);
        callPoliceLayout.setVisibility(View.VISIBLE);
        callServiceLayout.setVisibility(View.VISIBLE);
        callPhoneLayout.setVisibility(View.VISIBLE);
        statusTimeView.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
      } else {
        hintText.setText("司机已到达，请尽快上车");
        statusTimeView.setVisibility(View.VISIBLE);
        driverCarInfoLayout.setVisibility(View.VISIBLE);
        countTimeLayout.setVisibility(View.VISIBLE);
        callPoliceLayout.setVisibility(View.VISIBLE);
        callServiceLayout.setVisibility(View.VISIBLE);
        callPhoneLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        // Calling this again while a timer exists returns at once, so repeated updates in this
        // state do not restart or duplicate the countdown.
        startWaitCountdown();
      }
    } else if (order.status == 10) {
      hintText.setText("前方到站");
      statusTimeView.setVisibility(View.GONE);
      countTimeLayout.setVisibility(View.GONE);
      callPoliceLayout.setVisibility(View.VISIBLE);
      callServiceLayout.setVisibility(View.VISIBLE);
      callPhoneLayout.setVisibility(View.VISIBLE);
      cancelOrderLayout.setVisibility(View.GONE);
      moreLayout.setVisibility(View.VISIBLE);
    } else if (order.status== 15||order.status == 25) {
      hintText.setText("行程已结束");
      statusTimeView.setVisibility(View.VISIBLE);
      countTimeLayout.setVisibility(View.GONE);
      callPoliceLayout.setVisibility(View.GONE);
      callServiceLayout.setVisibility(View.VISIBLE);
      callPhoneLayout.setVisibility(View.GONE);
      cancelOrderLayout.setVisibility(View.GONE);
      // Both codes show the ended hint and the fee, but the review entry is shown only for 15.
      reviewLayout.setVisibility(order.status == 25 ? View.GONE : View.VISIBLE);
      totalFeeView.setVisibility(View.VISIBLE);
      totalFeeView.setText("¥"+order.money);
      moreLayout.setVisibility(View.VISIBLE);
    } else if (order.status == 20) {
      hintText.setText("您已错过本次班车,请联系客服");
      statusTimeView.setVisibility(View.VISIBLE);
      countTimeLayout.setVisibility(View.GONE);
      callPoliceLayout.setVisibility(View.GONE);
      callServiceLayout.setVisibility(View.VISIBLE);
      callPhoneLayout.setVisibility(View.GONE);
      moreLayout.setVisibility(View.GONE);
    } else if (order.status== 30 || order.status== 35 || order.status == 45) {
      hintText.setText("已取消");
      statusTimeView.setVisibility(View.VISIBLE);
      countTimeLayout.setVisibility(View.GONE);
      callPoliceLayout.setVisibility(View.GONE);
      callServiceLayout.setVisibility(View.VISIBLE);
      callPhoneLayout.setVisibility(View.GONE);
      cancelOrderLayout.setVisibility(View.GONE);
      totalFeeView.setVisibility(View.VISIBLE);
      totalFeeView.setText("¥"+order.money);
      moreLayout.setVisibility(View.GONE);
    }

    // A positive refund replaces whatever hint the status branch set, formatted to two decimals,
    // e.g. 12.5 shows "已退款 12.50元", and reveals the icon that opens the refund detail.
    if (order.refundMoney > 0) {
      DecimalFormat df = new DecimalFormat("0.00");
      hintText.setText("已退款 " + df.format(order.refundMoney) + "元");
      hintIcon.setVisibility(View.VISIBLE);
    }

    if (StringUtils.isNotBlank(order.driverPhoto) && !photoLoaded) {
      // Circle-cropped photo with a placeholder, cached on disk; the path is appended to
      // AppConfig.IMG_SERVER.
      RequestOptions options = new RequestOptions().centerCrop().transform(new GlideCircleTransform())
              .placeholder(R.mipmap.ic_dzbus_driver_photo_image)
              .diskCacheStrategy(DiskCacheStrategy.ALL);
      Glide.with(this).load(AppConfig.IMG_SERVER + order.driverPhoto)
              .apply(options)
              .into(driverPhotoView);
      photoLoaded = true;
    }

    // Listeners are set again on every update so each one captures the order of this call.
    hintIcon.setOnClickListener(v -> openRefundDetail(order, v));
    callPhoneLayout.setOnClickListener(v -> callDriver(order, v));
    callPoliceLayout.setOnClickListener(v -> callPolice(order, v));
    // This listener replaces the one set on the line above. It fills SecOrderInfo from the order,
    // constructs the SecurityDialog with stored preferences, the last known location and the
    // security config, then starts CallPoliceActivity.
    callPoliceLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String aesPassword = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String token = XApp.getPreferences().getString("sp_token", "");
        SecOrderInfo secOrderInfo = new SecOrderInfo();
        secOrderInfo.driverId = order.driverId;
        secOrderInfo.driverName = order.driverNickName;
        secOrderInfo.star = order.driverStar;
        secOrderInfo.brand = order.brand;
        secOrderInfo.model = order.model;
        secOrderInfo.vehicleColor = order.vehicleColor;
        secOrderInfo.vehicleNo = order.vehicleNo;
        secOrderInfo.portraitPath = order.driverPhoto;
        secOrderInfo.photo = order.carPhoto;
        secOrderInfo.driverPhone = order.driverPhone;
        secOrderInfo.appointTime = order.bookTime;
        secOrderInfo.appointAddress = order.getStartAddr();
        secOrderInfo.endAddress = order.getEndAddr();
        secOrderInfo.orderNo = order.orderNo;
        secOrderInfo.serviceType = order.serviceType;
        secOrderInfo.status = order.status;
        secOrderInfo.orderId=order.orderId;
        // The dialog is constructed but this code keeps no reference to it and calls nothing on
        // it.
        new SecurityDialog(getActivity(), EmUtil.getPasId(),
                AppConfig.SECURITY_HOST, aesPassword, token,
                order.orderId, secOrderInfo, XApp.getPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                AppConfig.APP_KEY,
                AppConfig.SECURITY_APP_KEY, XApp.getPreferences().getString("passenger_name", ""), AppConfig.SECURITY_APP_ID,
                AppConfig.SECURITY_APP_SECRET
        );

        // Started right after the dialog is constructed, without waiting on any result from it.
        Intent intent = new Intent(getActivity(), CallPoliceActivity.class);
        startActivity(intent);
      }
    });

    callServiceLayout.setOnClickListener(v -> callCompany(order, v));
    cancelOrderLayout.setOnClickListener(v -> onCancelClick(v));
    refreshButton.setOnClickListener(v -> onRefreshClick(v));
    reviewLayout.setOnClickListener(v -> openEvaluation(order, v));
  }


  private void openRefundDetail(BusOrder order, View view) {
    Intent intent = new Intent(getContext(), RefundDetailActivity.class);
    intent.putExtra("type", RefundDetailActivity.BANCHE_TYPE);
    // Uses orderId2, not orderId, as the key the refund screen receives.
    intent.putExtra("orderId", order.orderId2);
    startActivity(intent);

  }

  private void callDriver(BusOrder order, View view) {
    // Dials the driver number through PhoneUtil; the value is passed on unchecked.
    PhoneUtil.call(getActivity(), order.driverPhone);
  }

  /**
   * Builds the same SecOrderInfo as the inline listener in updateOrder, setting orderId first,
   * then constructs the security dialog and opens CallPoliceActivity.
   */
  private void callPolice(BusOrder order, View view) {
    String aesPassword = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
    String token = XApp.getPreferences().getString("sp_token", "");
    SecOrderInfo secOrderInfo = new SecOrderInfo();
    secOrderInfo.orderId = order.orderId;
    secOrderInfo.driverId = order.driverId;
    secOrderInfo.driverName = order.driverNickName;
    secOrderInfo.star = order.driverStar;
    secOrderInfo.brand = order.brand;
    secOrderInfo.model = order.model;
    secOrderInfo.vehicleColor = order.vehicleColor;
    secOrderInfo.vehicleNo = order.vehicleNo;
    secOrderInfo.portraitPath = order.driverPhoto;
    secOrderInfo.photo = order.carPhoto;
    secOrderInfo.driverPhone = order.driverPhone;
    secOrderInfo.appointTime = order.bookTime;
    secOrderInfo.appointAddress = order.getStartAddr();
    secOrderInfo.endAddress = order.getEndAddr();
    secOrderInfo.orderNo = order.orderNo;
    secOrderInfo.serviceType = order.serviceType;
    secOrderInfo.status = order.status;
    new SecurityDialog(getActivity(), EmUtil.getPasId(),
        AppConfig.SECURITY_HOST, aesPassword, token,
        order.orderId, secOrderInfo, XApp.getPreferences().getString("passenger_phone", ""),
        EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
        AppConfig.APP_KEY,
        AppConfig.SECURITY_APP_KEY, XApp.getPreferences().getString("passenger_name", ""), AppConfig.SECURITY_APP_ID,
        AppConfig.SECURITY_APP_SECRET
    );

    Intent intent = new Intent(getActivity(), CallPoliceActivity.class);
    startActivity(intent);
  }

  private void callCompany(BusOrder order, View view) {

    // Dials the company number carried on the order rather than one from AppConfig.
    PhoneUtil.call(getActivity(), order.companyPhone);

  }

  private void onCancelClick(View view) {
    if (bridge != null)
      bridge.cancelOrder();
  }

  private void onRefreshClick(View view) {
    if (bridge != null)
      bridge.locRefresh();
  }

  private void openEvaluation(BusOrder order, View view) {
    // Passes the order id, driver photo path and nickname so the evaluation screen can show the
    // driver.
    Intent evaIntent = new Intent(getActivity(), EvaActivity.class);
    evaIntent.putExtra("orderId", order.orderId);
    evaIntent.putExtra("driverPhoto", order.driverPhoto);
    evaIntent.putExtra("driverName", order.driverNickName);
    startActivity(evaIntent);

  }

  /**
   * Both are non-null only while a countdown is scheduled; stopCountdown clears both, and
   * startWaitCountdown uses a non-null timer to mean "already running".
   */
  Timer timer;
  TimerTask timerTask;

  private void startWaitCountdown() {
    if (timer != null) {
      return;
    }

    stopCountdown();

    // The deadline is arrive time plus the wait in milliseconds, e.g. arriveTime T with waitMinute
    // 5 gives T + 300000.
    final long deadline = order.arriveTime + order.waitMinute * 60 * 1000;

    // A deadline already passed skips the timer and shows the timeout hint at once.
    if (deadline > System.currentTimeMillis()) {
      timer = new Timer();
      timerTask = new TimerTask() {
        @Override
        public void run() {
          // Whole seconds left; for 125 s the tick shows minute 2 and second 5, rendered as
          // "02:05".
          long diff = (deadline - System.currentTimeMillis()) / 1000;

          if (diff > 0) {
            final long minute = diff / 60;
            final long second = diff % 60;
            // The task runs on the Timer thread, so view changes are posted to the UI thread, and
            // skipped once the fragment has no activity.
            if (getActivity() != null)
              getActivity().runOnUiThread(() -> updateCountdown(minute, second));
          } else {
            // Stopping from inside the task cancels the timer, so this timeout path runs once.
            stopCountdown();

            if (getActivity() != null)
              getActivity().runOnUiThread(() -> onWaitTimeout());
          }
        }

        private void updateCountdown(long minute, long second) {
          // Pads each part below 10 with a leading zero, e.g. 9 minutes 7 seconds shows "09:07".
          countTimeView.setText((minute >= 10 ? minute : "0" + minute) + ":" + (second >= 10 ? second : "0" + second));
        }

        private void onWaitTimeout() {
          countTimeLayout.setVisibility(View.GONE);
          // Unlike the immediate-timeout path below, this also hides the cancel button.
          cancelOrderLayout.setVisibility(View.GONE);
          hintText.setText("等候已超时，司机可以无责取消订单");
          hintText.setTextColor(Color.parseColor("#E05E68"));
        }
      };
      // First run is immediate, then once per second, so the display fills without a one-second
      // blank.
      timer.schedule(timerTask, 0, 1000);
    } else {
      countTimeLayout.setVisibility(View.GONE);
      hintText.setText("等候已超时，司机可以无责取消订单");
      hintText.setTextColor(Color.parseColor("#E05E68"));
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Ends the background timer when the fragment stops, so it does not keep posting to the UI;
    // the next updateOrder with status 8 starts a new one.
    stopCountdown();
  }

  private void stopCountdown() {
    // Both the timer and the task are cancelled and cleared, so a later start builds fresh ones
    // and the early-return check in startWaitCountdown sees no timer.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  @Override
  public void onClick(View v) {
    // Opens the line detail with needCar set, passing the schedule id as a string plus the start
    // and end station names and ids.
    Intent intent = new Intent(getContext(), ALineDetailActivity.class);
    intent.putExtra("needCar", true);
    intent.putExtra("id", String.valueOf(order.scheduleId));
    intent.putExtra("start", order.startStationName);
    intent.putExtra("startId", order.startStationId);
    intent.putExtra("end", order.endStationName);
    intent.putExtra("endId", order.endStationId);

    startActivity(intent);
  }
}
