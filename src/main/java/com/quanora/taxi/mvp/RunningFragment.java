/*
 * Shows the assigned driver and car for an order in progress and wires the contact actions. The
 * order arrives through setArguments or bindOrder. bindOrder stores it and fills the views only
 * once onCreateView has created them, and onCreateView calls bindOrder again with the stored
 * order, so the views end up filled whichever call comes first. The buttons call the driver or the
 * company, open the police-call screen, refresh the location through the ActFragmentBridge, or
 * show the more menu for the order.
 */
package com.quanora.taxi.mvp;

import android.content.Intent;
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
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.quanora.taxi.R;
import com.quanora.taxi.entity.TaxiOrder;

public class RunningFragment extends Fragment {
    TextView driverName;
    TextView driverStar;
    TextView carNumber;
    TextView carType;
    ImageView driverPhoto;

    LinearLayout callPoliceLayout;
    LinearLayout callServiceLayout;
    LinearLayout callPhoneLayout;

    ImageView refreshButton;

    TaxiOrder order;
    ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        // Null arguments are ignored, leaving any earlier arguments and order in place.
        if (args == null) {
            return;
        }
        super.setArguments(args);
        // Reads the order stored under taxiOrder; bindOrder shows it once the view exists.
        order = (TaxiOrder) args.getSerializable("taxiOrder");
    }

    /**
     * Set after the first photo request so later calls of bindOrder do not load the photo again,
     * even if the path differs.
     */
    boolean photoLoaded = false;

    public void bindOrder(TaxiOrder taxiOrder) {
        this.order = taxiOrder;
        // Views are null until onCreateView; the order is still stored so onCreateView can bind
        // it.
        if (driverName == null) {
            return;
        }
        if (order == null) {
            return;
        }

        driverName.setText(taxiOrder.driverNickName);
        // A star value of 0 is shown as 5.0; any other value is shown as is, e.g. 4.5 gives "4.5".
        driverStar.setText((taxiOrder.getDriverStar() == 0 ? 5.0 : taxiOrder.getDriverStar()) + "");

        carNumber.setText(taxiOrder.getCarNumber());
        carType.setText(taxiOrder.getCarType());

        if (StringUtils.isNotBlank(taxiOrder.getDriverPhoto()) && !photoLoaded) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_taxi_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The photo path is appended to IMAGE_HOST; the placeholder shows until the circular,
            // center-cropped image arrives.
            Glide
                    .with(this)
                    .load(AppConfig.IMAGE_HOST + taxiOrder.getDriverPhoto())
                    .apply(options)
                    .into(driverPhoto);
            photoLoaded = true;
        }

        // Listeners are set again on each bind, so they capture the taxiOrder from the latest
        // call.
        callPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.call(getActivity(), taxiOrder.driverPhone);
            }
        });

        callPoliceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getPreferences().getString("sp_token", "");
                SecOrderInfo secOrderInfo = new SecOrderInfo();
                SecOrderInfo orderInfo = secOrderInfo;
                // Copies driver, vehicle and trip fields from the order into the security order
                // info; the order's vehicleVo must be set for these lines.
                orderInfo.driverId = taxiOrder.driverId;
                orderInfo.driverName = taxiOrder.driverNickName;
                orderInfo.star = taxiOrder.getDriverStar();
                orderInfo.brand = taxiOrder.vehicleVo.brand;
                orderInfo.model = taxiOrder.vehicleVo.model;
                orderInfo.vehicleColor = taxiOrder.vehicleVo.vehicleColor;
                orderInfo.vehicleNo = taxiOrder.vehicleVo.vehicleNo;
                orderInfo.portraitPath = taxiOrder.getDriverPhoto();
                orderInfo.photo = taxiOrder.vehicleVo.photo;
                orderInfo.driverPhone = taxiOrder.driverPhone;
                orderInfo.appointTime = taxiOrder.bookTime;
                orderInfo.appointAddress = taxiOrder.getStartAddr();
                orderInfo.endAddress = taxiOrder.getEndAddr();
                orderInfo.orderNo = taxiOrder.orderNo;
                orderInfo.serviceType = taxiOrder.serviceType;
                orderInfo.status = taxiOrder.status;
                orderInfo.orderId = taxiOrder.orderId;

                // The dialog is only built here, not shown; the police call screen is opened instead
                SecurityDialog dialog = new SecurityDialog(getActivity(),
                        EmUtil.getPasId(),
                        AppConfig.SECURITY_HOST,
                        key,
                        token,
                        taxiOrder.orderId,
                        orderInfo,
                        XApp.getPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address,
                        EmUtil.getLastLoc().latitude,
                        EmUtil.getLastLoc().longitude,
                        AppConfig.SECURITY_APP_KEY,
                        AppConfig.SECURITY_APP_SECRET,
                        XApp.getPreferences().getString("passenger_name", ""),
                        AppConfig.APP_KEY, AppConfig.APP_SECRET);
                startActivity(new Intent(getActivity(), CallPoliceActivity.class));
            }
        });

        // Calls the company phone of the order bound when this listener was set.
        callServiceLayout.setOnClickListener(view -> onCompanyCallClick(taxiOrder, view));

        refreshButton.setOnClickListener(this::onRefreshClick);
    }

    private void onCompanyCallClick(TaxiOrder taxiOrder, View view) {
        PhoneUtil.call(getActivity(), taxiOrder.companyPhone);
    }

    private void onRefreshClick(View view) {
        if (null != bridge) {
            bridge.locRefresh();
        }
    }

    private LinearLayout moreLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_taxi_running, container, false);
        driverName = (TextView) view.findViewById(R.id.driver_name);
        driverStar = (TextView) view.findViewById(R.id.driver_star);
        carNumber = (TextView) view.findViewById(R.id.car_number);
        carType = (TextView) view.findViewById(R.id.car_type);
        driverPhoto = (ImageView) view.findViewById(R.id.driver_photo);
        callPoliceLayout = (LinearLayout) view.findViewById(R.id.call_police);
        callServiceLayout = (LinearLayout) view.findViewById(R.id.call_service);
        callPhoneLayout = (LinearLayout) view.findViewById(R.id.call_phone);
        refreshButton = (ImageView) view.findViewById(R.id.refresh_btn);

        moreLayout = (LinearLayout) view.findViewById(R.id.more);

        // Binds any order that arrived before the view existed.
        bindOrder(order);

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the order field at click time, so it uses the id of the most recently
                // bound order.
                OrderMoreMenu.show(getContext(), moreLayout, order.orderId);
            }
        });

        return view;
    }
}
