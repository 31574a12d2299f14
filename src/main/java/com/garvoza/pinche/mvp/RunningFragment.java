/*
 * Shows one carpool order and keeps the screen in step with the order's numeric status. The host
 * supplies the order through setArguments or showOrder, and receives cancel and location-refresh
 * requests through the bridge. onCreateView binds the views and then replays showOrder. That
 * replay matters because showOrder stores the order first and returns early while the views are
 * unbound. showOrder picks which action rows are visible for each status, loads the driver photo
 * once, and rebinds the action-row click handlers to the current order. Status 20 runs a
 * once-per-second Timer countdown to the wait deadline, which stops when another status arrives or
 * the fragment stops.
 */
package com.garvoza.pinche.mvp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evterel.common.activity.RefundDetailActivity;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.pinche.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RunningFragment extends Fragment {

    /**
     * Current order, set by setArguments or showOrder and read later by the more-menu click and
     * the countdown deadline. It stays null until one of those supplies it.
     */
    PincheOrder order;
    TextView driverNameView;
    TextView driverStarView;
    TextView carNumberView;
    TextView carTypeView;
    ImageView driverPhotoView;
    LinearLayout callPoliceLayout;
    private LinearLayout moreBtn;
    LinearLayout callServiceLayout;
    LinearLayout callPhoneLayout;
    ImageView refreshBtn;
    LinearLayout cancelOrderLayout;
    TextView hintText;
    LinearLayout countTimeLayout;
    private ImageView hintIcon;
    TextView startStationView;
    TextView endStationView;
    TextView statusTimeView;
    TextView countTimeView;
    TextView totalFeeView;
    LinearLayout driverCarInfoLayout;
    LinearLayout topControl;
    LinearLayout reviewLayout;

    /**
     * Host callback for cancelling and refreshing location; both click handlers do nothing while
     * it is null.
     */
    ActFragmentBridge bridge;
    /**
     * Set once the first Glide request is issued, so a later order carrying a different photo path
     * is not loaded into the view.
     */
    boolean photoLoaded = false;//有头像就不在加载
    /**
     * Non-null only while a countdown is scheduled; startCountdown relies on this to avoid
     * starting a second timer.
     */
    Timer timer;
    TimerTask timerTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.running_fragment, container, false);
        topControl = (LinearLayout) view.findViewById(R.id.top_control);
        driverCarInfoLayout = (LinearLayout) view.findViewById(R.id.driver_car_info_con);
        driverNameView = (TextView) view.findViewById(R.id.driver_name);
        driverStarView = (TextView) view.findViewById(R.id.driver_star);
        carNumberView = (TextView) view.findViewById(R.id.car_number);
        carTypeView = (TextView) view.findViewById(R.id.car_type);
        driverPhotoView = (ImageView) view.findViewById(R.id.driver_photo);
        callPoliceLayout = (LinearLayout) view.findViewById(R.id.call_police);
        moreBtn = (LinearLayout) view.findViewById(R.id.more);
        callServiceLayout = (LinearLayout) view.findViewById(R.id.call_service);
        callPhoneLayout = (LinearLayout) view.findViewById(R.id.call_phone);
        refreshBtn = (ImageView) view.findViewById(R.id.refresh_btn);
        cancelOrderLayout = (LinearLayout) view.findViewById(R.id.cancel_order);
        hintText = (TextView) view.findViewById(R.id.hint_text);
        countTimeLayout = (LinearLayout) view.findViewById(R.id.count_time_con);
        hintIcon = (ImageView) view.findViewById(R.id.hint_iv);
        startStationView = (TextView) view.findViewById(R.id.start_station);
        endStationView = (TextView) view.findViewById(R.id.end_station);
        statusTimeView = (TextView) view.findViewById(R.id.status_time);
        countTimeView = (TextView) view.findViewById(R.id.count_time);
        reviewLayout = (LinearLayout) view.findViewById(R.id.review_con);
        totalFeeView = (TextView) view.findViewById(R.id.total_fee);
        // Reads the order field at click time, so the menu uses whatever order the latest
        // showOrder stored.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderMoreMenu.show(getContext(), moreBtn, order.orderId);
            }
        });

        // Replays an order that arrived before the views existed; showOrder returned early then
        // because driverNameView was still null.
        showOrder(order);
        return view;
    }

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        // Null arguments are ignored entirely, leaving the previous arguments and order untouched.
        if (args == null) {
            return;
        }
        super.setArguments(args);

        order = (PincheOrder) args.getSerializable("pincheOrder");
    }

    public void showOrder(PincheOrder order) {
        // Stored before the unbound-view check so that a call made before onCreateView is not
        // lost.
        this.order = order;
        if (driverNameView == null) {
            return;
        }
        if (order == null) {
            return;
        }
        startStationView.setText(order.startStationName);
        endStationView.setText(order.endStationName);
        driverNameView.setText(order.driverNickName);
        // A star value of 0 is shown as 5.0; any other value, e.g. 4.8, is shown as it is.
        driverStarView.setText(order.driverStar == 0 ? "" + 5.0 : "" + order.driverStar);
        carNumberView.setText(order.vehicleNo);
        // Missing brand, model or colour become empty strings, so a null brand with model X gives
        // a leading space instead of the text null.
        carTypeView.setText((order.brand == null ? "" : order.brand) + " " + (order.model == null ? "" : order.model) +
                " " + (order.vehicleColor == null ? "" : order.vehicleColor));

        // Reset to the normal colour on every call, because the timeout path switches the hint to
        // red.
        hintText.setTextColor(Color.parseColor("#F5A623"));

        driverCarInfoLayout.setVisibility(View.VISIBLE);
        statusTimeView.setVisibility(View.VISIBLE);
        // bookTime is formatted as a year-month-day date, and the time slot text is appended after
        // a space.
        statusTimeView.setText(TimeUtil.getTime("yyyy年MM月dd日", order.bookTime) + " " + order.timeSlot);
        hintIcon.setVisibility(View.GONE);

        // The order's flag sets cancel visibility first; statuses 25, 30, 40, 45 and 55 hide it
        // again afterwards. This check must therefore stay before the status branches.
        if (order.isCancelButton == 1) {
            cancelOrderLayout.setVisibility(View.VISIBLE);
        } else {
            cancelOrderLayout.setVisibility(View.GONE);
        }

        // Any status other than 20 stops a running countdown; status 20 keeps an existing timer,
        // because startCountdown returns while one exists.
        if (order.status != 20) {
            stopCountdown();
        }

        // Each branch sets only some views; a view a branch leaves alone keeps the state from the
        // layout or an earlier call. For example, hintText hidden by status 5 becomes visible
        // again only through status 10.
        if (order.status == 5) {//派单中
            driverCarInfoLayout.setVisibility(View.GONE);
            countTimeLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            callPoliceLayout.setVisibility(View.GONE);
            callServiceLayout.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
        } else if (order.status == 10) {//接单
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("行程尚未开始");
            countTimeLayout.setVisibility(View.GONE);
            callPoliceLayout.setVisibility(View.GONE);
            callServiceLayout.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.GONE);
        } else if (order.status == 15) {//司机出发
            hintText.setText("司机即将到达，请您在路边等候");
            countTimeLayout.setVisibility(View.GONE);
            callPoliceLayout.setVisibility(View.VISIBLE);
            callServiceLayout.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.GONE);
        } else if (order.status == 20) { //司机到达
            hintText.setText("司机已到达，请尽快上车");
            countTimeLayout.setVisibility(View.VISIBLE);
            callPoliceLayout.setVisibility(View.VISIBLE);
            callServiceLayout.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.GONE);

            // Runs after the status-20 views are set, because the countdown or its
            // immediate-timeout path may hide the countdown row and recolour the hint.
            startCountdown();
        } else if (order.status == 25) {//开始行程
            hintText.setText("请全程系好安全带");
            callPoliceLayout.setVisibility(View.VISIBLE);
            callServiceLayout.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.VISIBLE);

            statusTimeView.setVisibility(View.GONE);
            countTimeLayout.setVisibility(View.GONE);
            cancelOrderLayout.setVisibility(View.GONE);
        } else if (order.status == 30 || order.status == 40) {//结束行程
            hintText.setText("行程已结束");
            countTimeLayout.setVisibility(View.GONE);
            callPoliceLayout.setVisibility(View.GONE);
            callServiceLayout.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
            cancelOrderLayout.setVisibility(View.GONE);
            // Status 30 shows the review entry and 40 hides it; both show the fee as ¥ followed by
            // the raw money value.
            reviewLayout.setVisibility(order.status == 40 ? View.GONE : View.VISIBLE);
            totalFeeView.setVisibility(View.VISIBLE);
            totalFeeView.setText("¥" + order.money);
        } else if (order.status == 35) {//错过行程
            hintText.setText("您已错过行程,请联系客服");
            countTimeLayout.setVisibility(View.GONE);
            callPoliceLayout.setVisibility(View.GONE);
            callServiceLayout.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
        } else if (order.status == 45 || order.status == 55) {//已取消  未付款取消
            hintText.setText("已取消");
            // Without a driver id the driver and car block is hidden; otherwise it stays visible
            // from the earlier setting.
            if (order.driverId == 0) {
                driverCarInfoLayout.setVisibility(View.GONE);
            }
            countTimeLayout.setVisibility(View.GONE);
            callPoliceLayout.setVisibility(View.GONE);
            callServiceLayout.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.GONE);
            cancelOrderLayout.setVisibility(View.GONE);
            totalFeeView.setVisibility(View.VISIBLE);
            totalFeeView.setText("¥" + order.money);
            moreBtn.setVisibility(View.GONE);
        }

        // Runs after the status branches so a positive refund replaces their hint text. For
        // example, refundMoney 12.5 shows 已退款 12.50元 and reveals the icon that opens refund
        // details.
        if (order.refundMoney > 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            hintText.setText("已退款 " + df.format(order.refundMoney) + "元");
            hintIcon.setVisibility(View.VISIBLE);
        }

        // The photo path is appended to the image server base. The image is centre-cropped to a
        // circle, cached on disk, and a placeholder is shown while it loads.
        if (StringUtils.isNotBlank(order.driverPhoto) && !photoLoaded) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_pinche_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide
                    .with(this)
                    .load(AppConfig.IMG_SERVER + order.driverPhoto)
                    .apply(options)
                    .into(driverPhotoView);
            photoLoaded = true;
        }

        // These handlers are rebound on every call and capture this call's order parameter, so
        // clicks act on the latest shown order.
        hintIcon.setOnClickListener(v -> openRefundDetail(order, v));
        callPhoneLayout.setOnClickListener(v -> callDriver(order, v));
        callPoliceLayout.setOnClickListener(v -> callPolice(order, v));


        // Copies driver, vehicle, time, address and order fields into SecOrderInfo and reads the
        // stored aes_password and token, each with a fallback. It then builds SecurityDialog with
        // the passenger id, phone, name, last known location and configured keys, and opens
        // CallPoliceActivity.
        callPoliceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aes_password = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getPreferences().getString("sp_token", "");
                SecOrderInfo info = new SecOrderInfo();
                info.driverId = order.driverId;
                info.driverName = order.driverNickName;
                info.star = order.driverStar;
                info.brand = order.brand;
                info.model = order.model;
                info.vehicleColor = order.vehicleColor;
                info.vehicleNo = order.vehicleNo;
                info.portraitPath = order.driverPhoto;
                info.photo = order.carPhoto;
                info.driverPhone = order.driverPhone;
                info.appointTime = order.bookTime;
                info.appointAddress = order.getStartAddr();
                info.endAddress = order.getEndAddr();
                info.orderNo = order.orderNo;
                info.serviceType = order.serviceType;
                info.status = order.status;
                info.orderId = order.orderId;
                new SecurityDialog(getActivity(), EmUtil.getPasId(), AppConfig.SECURITY_HOST,
                        aes_password, token, order.orderId, info,
                        XApp.getPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address,
                        EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, AppConfig.APP_KEY,
                        AppConfig.SECURITY_APP_KEY, XApp.getPreferences().getString("passenger_name", ""),
                        AppConfig.SECURITY_APP_ID, AppConfig.SECURITY_APP_SECRET);
                startActivity(new Intent(getActivity(), CallPoliceActivity.class));
            }
        });
        // Dials the company phone from the order, not the driver's.
        callServiceLayout.setOnClickListener(v -> callCompany(order, v));

        cancelOrderLayout.setOnClickListener(this::cancelOrder);
        refreshBtn.setOnClickListener(this::refreshLocation);
        reviewLayout.setOnClickListener(v -> openEvaluate(order, v));
    }

    /**
     * Uses orderId2, not orderId, as the refund lookup key, together with the carpool type marker.
     */
    private void openRefundDetail(PincheOrder order, View v) {
        Intent intent = new Intent(getContext(), RefundDetailActivity.class);
        intent.putExtra("type", RefundDetailActivity.PINCHE_TYPE);
        intent.putExtra("orderId", order.orderId2);
        startActivity(intent);
    }

    /**
     * Dials the driver's number; the row is visible only in statuses 10, 15, 20 and 25.
     */
    private void callDriver(PincheOrder order, View v) {
        PhoneUtil.call(getActivity(), order.driverPhone);
    }

    /**
     * Follows the same steps as the police listener in showOrder: it fills SecOrderInfo from the
     * order, builds SecurityDialog with preference, location and config values, then starts
     * CallPoliceActivity.
     */
    private void callPolice(PincheOrder order, View v) {
        String aes_password = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String token = XApp.getPreferences().getString("sp_token", "");
        SecOrderInfo info = new SecOrderInfo();
        info.orderId = order.orderId;
        info.driverId = order.driverId;
        info.driverName = order.driverNickName;
        info.star = order.driverStar;
        info.brand = order.brand;
        info.model = order.model;
        info.vehicleColor = order.vehicleColor;
        info.vehicleNo = order.vehicleNo;
        info.portraitPath = order.driverPhoto;
        info.photo = order.carPhoto;
        info.driverPhone = order.driverPhone;
        info.appointTime = order.bookTime;
        info.appointAddress = order.getStartAddr();
        info.endAddress = order.getEndAddr();
        info.orderNo = order.orderNo;
        info.serviceType = order.serviceType;
        info.status = order.status;
        new SecurityDialog(getActivity(), EmUtil.getPasId(), AppConfig.SECURITY_HOST,
                aes_password, token, order.orderId, info,
                XApp.getPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address,
                EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, AppConfig.APP_KEY,
                AppConfig.SECURITY_APP_KEY, XApp.getPreferences().getString("passenger_name", ""),
                AppConfig.SECURITY_APP_ID, AppConfig.SECURITY_APP_SECRET);
        startActivity(new Intent(getActivity(), CallPoliceActivity.class));
    }

    private void callCompany(PincheOrder model, View v) {
        PhoneUtil.call(getActivity(), model.companyPhone);
    }

    /**
     * Cancellation is delegated to the host; without a bridge the tap has no effect.
     */
    private void cancelOrder(View v) {
        if (bridge != null) {
            bridge.cancelOrder();
        }
    }

    /**
     * Location refresh is likewise handled by the host through the bridge.
     */
    private void refreshLocation(View v) {
        if (bridge != null) {
            bridge.locRefresh();
        }
    }

    /**
     * Passes the order id, driver photo path and nickname to the evaluation screen.
     */
    private void openEvaluate(PincheOrder order, View v) {
        Intent intent = new Intent(getActivity(), EvaActivity.class);
        intent.putExtra("orderId", order.orderId);
        intent.putExtra("driverPhoto", order.driverPhoto);
        intent.putExtra("driverName", order.driverNickName);
        startActivity(intent);
    }

    /**
     * Only one countdown may run: a call while the timer exists returns at once. Otherwise
     * stopCountdown clears any leftover task before a new one is built.
     */
    private void startCountdown() {
        if (timer != null) {
            return;
        }
        stopCountdown();

        // The deadline is the driver's arrival time plus the allowed wait in milliseconds; e.g.
        // arriveTime T with waitMinute 5 gives T + 300000.
        long endTime = order.arriveTime + order.waitMinute * 60 * 1000;

        // A deadline that has already passed skips the timer and shows the timeout hint at once.
        if (endTime > System.currentTimeMillis()) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Remaining whole seconds; e.g. 125 seconds left gives minute 2 and second 5.
                    long time = (endTime - System.currentTimeMillis()) / 1000;
                    if (time > 0) {
                        long minute = time / 60;
                        long second = time % 60;
                        // The task runs on the Timer's background thread, so views are touched
                        // only through runOnUiThread. The update is skipped when the fragment is
                        // detached and getActivity returns null.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> showCountdown(minute, second));
                        }
                    } else {//倒计时到
                        // Cancels the timer from inside its own task so no further ticks run after
                        // the deadline.
                        stopCountdown();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(this::showTimeout);
                        }
                    }
                }

                private void showCountdown(long minute, long second) {
                    // Pads single digits with a leading zero, so 9 minutes 7 seconds shows as
                    // 09:07 and 2 minutes 5 seconds as 02:05.
                    countTimeView.setText((minute >= 10 ? minute : "0" + minute) + ":" + (second >= 10 ? second : "0" + second));
                }

                private void showTimeout() {
                    // Timeout also hides the cancel row and turns the hint red; the next showOrder
                    // call resets the colour.
                    cancelOrderLayout.setVisibility(View.GONE);
                    countTimeLayout.setVisibility(View.GONE);
                    hintText.setText("等候已超时，司机可以无责取消订单");
                    hintText.setTextColor(Color.parseColor("#E05E68"));
                }
            };
            // The first tick runs immediately, then one runs every 1000 ms until the deadline or
            // stopCountdown.
            timer.schedule(timerTask, 0, 1000);
        } else {//不用倒计时
            countTimeLayout.setVisibility(View.GONE);
            hintText.setText("等候已超时，司机可以无责取消订单");
            hintText.setTextColor(Color.parseColor("#E05E68"));
        }
    }

    /**
     * Stopping the fragment ends the countdown. It starts again only when showOrder is called with
     * status 20, since the timer field is then null.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopCountdown();
    }

    /**
     * Cancels and clears both the timer and the task; each is null-checked, so calling it again
     * when nothing runs changes nothing.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
