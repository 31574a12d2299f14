/*
 * Shows the driver, car, addresses and trip actions for a ride that has a driver assigned, and
 * shows or hides the action buttons according to the order's status. The host passes the order in
 * through setOrder and the ActFragmentBridge through setBridge. setOrder may run before the views
 * exist, so updateView returns early and is run again from onViewCreated with the stored order.
 * The click handlers read the stored order field when clicked. Cancel and location refresh go back
 * to the host through the bridge. The driver photo is loaded with Glide only when its path differs
 * from the last one loaded.
 */
package com.quanora.zhuanche.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.activity.FeeDetailActivity;

public class RunningFragment extends Fragment {

    TextView driverNameView;
    TextView driverStarView;
    TextView carNumberView;
    TextView carTypeView;
    TextView hintTextView;
    ImageView driverPhotoView;
    LinearLayout callPoliceLayout;
    LinearLayout callServiceLayout;
    LinearLayout callPhoneLayout;
    LinearLayout cancelOrderLayout;
    ImageView refreshButton;

    TextView startPlaceView;
    TextView endPlaceView;
    TextView orderTypeView;

    private TextView priseView;
    private LinearLayout endLayout;
    private LinearLayout moreLayout;

      /**
       * Last order given to setOrder. The click handlers read it when clicked, so a later setOrder
       * changes which order the buttons act on.
       */
      ZhuancheOrder order;
      /**
       * Host callback for cancel and location refresh. It is null until setBridge is called, and
       * the handlers that use it do nothing while it is null.
       */
      ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }


    public void setEndLayoutVisible(boolean flag) {
        // The null check lets the host call this before onCreateView has found the view. Such a
        // call is not remembered, so the layout keeps its XML visibility.
        if (endLayout != null)
            endLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays an order that was set before the view existed, because the updateView inside
        // that setOrder returned early.
        updateView(order);
    }

    public void setOrder(ZhuancheOrder order) {
        this.order = order;
        updateView(order);
    }

    /**
     * Both callers pass the field itself, so the parameter and this.order are the same object, and
     * the field is the one null-checked.
     */
    private void updateView(ZhuancheOrder order) {
        // Views are only looked up in onCreateView, so this stops calls that arrive before the
        // view is built.
        if (driverNameView == null) return;

        if (this.order == null) return;

        // isAdded keeps the code from touching Glide or the views while the fragment is detached
        // from an activity.
        if (isAdded()) {
            driverNameView.setText(order.driverNickName);
            // The conditional yields a double, so an unset star of 0 shows as 5.0 and a star of 4
            // shows as 4.0.
            driverStarView.setText("" + (order.getDriverStar() == 0 ? 5.0 : order.getDriverStar()));
            carNumberView.setText(order.getCarNumber());
            carTypeView.setText(order.getCarType());
            // The price is hidden first, and only the status 40 branch shows it again, so it never
            // lingers from an earlier status.
            priseView.setVisibility(View.GONE);
            // Each branch sets the whole group of buttons for its status. Any other status leaves
            // the buttons as the last matching status set them, while the texts below still
            // update.
            if (order.status == 15) {

                hintTextView.setText("");
                callServiceLayout.setVisibility(View.VISIBLE);
                callPhoneLayout.setVisibility(View.VISIBLE);
                cancelOrderLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                callPoliceLayout.setVisibility(View.GONE);
            } else if (order.status == 20) {
                hintTextView.setText("司机已到达预约地，请尽快上车");

                callServiceLayout.setVisibility(View.VISIBLE);
                callPhoneLayout.setVisibility(View.VISIBLE);
                cancelOrderLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                callPoliceLayout.setVisibility(View.GONE);
            } else if (order.status == 25) {
                hintTextView.setText("请全程系好安全带");

                callPoliceLayout.setVisibility(View.VISIBLE);
                callServiceLayout.setVisibility(View.VISIBLE);
                callPhoneLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                cancelOrderLayout.setVisibility(View.GONE);
            } else if (order.status == 40) {
                hintTextView.setText("");

                callServiceLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                callPoliceLayout.setVisibility(View.VISIBLE);
                callPhoneLayout.setVisibility(View.VISIBLE);

                cancelOrderLayout.setVisibility(View.GONE);
                priseView.setVisibility(View.VISIBLE);
                // With no fee object the price view is visible but keeps whatever text it had
                // before.
                if (order.orderFee != null) {
                    priseView.setText("" + order.orderFee.shouldPay);
                }

            }

            startPlaceView.setText(order.getStartAddr());
            endPlaceView.setText(order.getEndAddr());

            orderTypeView.setText("");

            // only reload the photo when its path changed
            if (StringUtils.isNotBlank(order.getDriverPhoto()) && !TextUtils.equals(loadedPhotoUrl, order.getDriverPhoto())) {
                RequestOptions requestOptions = new RequestOptions().centerCrop()
                        .transform(new GlideCircleTransform()).placeholder(R.mipmap.ic_zhuanche_driver_photo_image).diskCacheStrategy(DiskCacheStrategy.ALL);
                // Photo paths are relative and are joined to AppConfig.IMG_SERVER.
                // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
                Glide.with(this).load(AppConfig.IMG_SERVER + order.getDriverPhoto()).apply(requestOptions).into(driverPhotoView);
                // This is recorded only when a load is requested, so a blank path keeps the
                // previous photo and the previous recorded path.
                loadedPhotoUrl = order.getDriverPhoto();
            }
        }
    }

    /**
     * Path of the last photo passed to Glide. updateView compares against it to skip reloading
     * when an order update carries the same photo.
     */
    public String loadedPhotoUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_zhuanche_running, container, false);
        driverNameView = view.findViewById(R.id.driver_name);
        driverStarView = view.findViewById(R.id.driver_star);
        carNumberView = view.findViewById(R.id.car_number);
        carTypeView = view.findViewById(R.id.car_type);
        driverPhotoView = view.findViewById(R.id.driver_photo);
        callPoliceLayout = view.findViewById(R.id.call_police);
        moreLayout = view.findViewById(R.id.more);
        endLayout = view.findViewById(R.id.ll_end);
        callServiceLayout = view.findViewById(R.id.call_service);
        callPhoneLayout = view.findViewById(R.id.call_phone);
        refreshButton = view.findViewById(R.id.refresh_btn);
        cancelOrderLayout = view.findViewById(R.id.cancel_order);
        priseView = view.findViewById(R.id.prise);

        hintTextView = view.findViewById(R.id.hint_text);

        startPlaceView = view.findViewById(R.id.start_place);
        endPlaceView = view.findViewById(R.id.end_place);
        orderTypeView = view.findViewById(R.id.order_type);

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored to the more button and keyed by the current order's id.
                OrderMoreMenu.show(getContext(),
                        moreLayout, order.orderId);
            }
        });
        callPhoneLayout.setOnClickListener(this::callDriver);
        callPoliceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credentials for the security service are read from shared preferences, with
                // fallbacks when they are absent.
                String clientSecret = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String accessToken = XApp.getPreferences().getString("sp_token", "");
                // Copies the driver, vehicle and trip fields into the snapshot that the security
                // center receives.
                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = order.driverId;
                secOrderInfo.driverName = order.driverNickName;
                secOrderInfo.star = order.getDriverStar();
                // an order the order list hands on has no car until the backend's copy is read
                ZhuancheOrder.VehicleVo vehicle = order.vehicleVo == null ? new ZhuancheOrder.VehicleVo() : order.vehicleVo;
                secOrderInfo.brand = vehicle.brand;
                secOrderInfo.model = vehicle.model;
                secOrderInfo.vehicleColor = vehicle.vehicleColor;
                secOrderInfo.vehicleNo = vehicle.vehicleNo;
                secOrderInfo.portraitPath = order.getDriverPhoto();
                secOrderInfo.photo = vehicle.photo;
                secOrderInfo.driverPhone = order.driverPhone;
                secOrderInfo.appointTime = order.bookTime;
                //出发地点
                secOrderInfo.appointAddress = order.getStartAddr();
                //目的地址
                secOrderInfo.endAddress = order.getEndAddr();
                //网约车服务单号
                secOrderInfo.orderNo = order.orderNo;

                secOrderInfo.serviceType = order.serviceType;
                secOrderInfo.status = order.status;
                secOrderInfo.orderId = order.orderId;
                // Passes the snapshot, passenger details, last known location and app keys to
                // SecurityDialog, and then opens CallPoliceActivity.
                new SecurityDialog(getActivity(), EmUtil.getPasId(), AppConfig.SECURITY_HOST,
                        clientSecret, accessToken, order.orderId , secOrderInfo,
                        XApp.getPreferences().getString("passenger_phone",""),
                        EmUtil.getLastLoc().address,
                        EmUtil.getLastLoc().latitude,
                        EmUtil.getLastLoc().longitude,
                        AppConfig.SECURITY_APP_KEY,
                        AppConfig.SECURITY_APP_SECRET,
                        XApp.getPreferences().getString("passenger_name",""), AppConfig.APP_KEY, AppConfig.APP_SECRET);
                startActivity(new Intent(getActivity(), CallPoliceActivity.class));
            }
        });
        callServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the company phone stored on the order, not the driver's phone.
                PhoneUtil.call(getActivity(), order.companyPhone);
            }
        });
        cancelOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bridge != null) {
                    bridge.cancelOrder();

                }
            }
        });
        priseView.setOnClickListener(this::openFeeDetail);
        refreshButton.setOnClickListener(this::refreshLocation);
        return view;
    }

    private void callDriver(View view) {
        // Dials the driver's phone from the order held at click time.
        PhoneUtil.call(getActivity(), order.driverPhone);
    }

    private void openFeeDetail(View view) {
        Intent intent = new Intent(getContext(), FeeDetailActivity.class);
        // Passes the order id and an isFinish flag of true to FeeDetailActivity.
        intent.putExtra("isFinish", true);
        intent.putExtra("orderId", order.orderId);
        startActivity(intent);
    }

    private void refreshLocation(View view) {
        // Routed through the bridge so the host decides how to refresh. Nothing happens before
        // setBridge is called.
        if (bridge != null) {
            bridge.locRefresh();
        }
    }
}
