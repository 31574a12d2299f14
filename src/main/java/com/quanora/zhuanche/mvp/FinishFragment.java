/*
 * Shows a finished trip: the driver's name, rating, plate and photo, both addresses, and the fee
 * breakdown of a ZhuancheOrder. An order set before the view exists is kept and drawn in
 * onViewCreated; one set while the fragment is attached is drawn at once. Tapping the pay text
 * asks the bridge to show its dialog, and tapping the amount opens the fee detail for this order.
 */
package com.quanora.zhuanche.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.AppConfig;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.StringUtils;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.activity.FeeDetailActivity;

import java.text.DecimalFormat;

public class FinishFragment extends Fragment implements View.OnClickListener {
    private ImageView avatarImage;

    private TextView driverNameText;

    private TextView driverNumberText;

    private TextView driverStarText;

    private TextView startPlaceText;

    private TextView endPlaceText;

    private TextView moneyText;

    private TextView payText;

    private TextView couponText;

    /**
     * Photo path last handed to Glide, so showOrder reloads the avatar only when the order's photo
     * changes.
     */
    private String driverPhotoUrl;

    private ZhuancheOrder order;

    private ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finish, container, false);
        avatarImage = (ImageView) view.findViewById(R.id.pay_bottom_dialog_iv_avatar);
        driverNameText = (TextView) view.findViewById(R.id.pay_bottom_dialog_tv_name);
        driverNumberText = (TextView) view.findViewById(R.id.pay_bottom_dialog_tv_number);
        driverStarText = (TextView) view.findViewById(R.id.pay_bottom_dialog_tv_star);
        startPlaceText = (TextView) view.findViewById(R.id.start_place);
        endPlaceText = (TextView) view.findViewById(R.id.end_place);
        moneyText = (TextView) view.findViewById(R.id.money);
        payText = (TextView) view.findViewById(R.id.pay_tv);
        couponText = (TextView) view.findViewById(R.id.coupon);

        payText.setOnClickListener(this);
        moneyText.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (order != null) {
            showOrder(order);
        }
    }

    /**
     * When the fragment is attached the order is drawn immediately; otherwise onViewCreated draws
     * the stored one later.
     */
    public void setOrder(ZhuancheOrder order) {
        this.order = order;
        if (isAdded()) {
            showOrder(order);
        }
    }

    private void showOrder(ZhuancheOrder order) {
        driverNameText.setText(order.driverNickName);
        // A rating of 0 is displayed as 5.0; any other value is shown through string
        // concatenation.
        driverStarText.setText(order.getDriverStar() == 0 ? "5.0" : ("" + order.getDriverStar()));
        driverNumberText.setText(order.getCarNumber());
        // A blank photo path keeps whatever image is already shown; otherwise the image server
        // prefix is prepended to the path.
        if (StringUtils.isNotBlank(order.getDriverPhoto()) && !TextUtils.equals(driverPhotoUrl, order.getDriverPhoto())) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_zhuanche_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this).load(AppConfig.IMG_SERVER + order.getDriverPhoto()).apply(options).into(avatarImage);
            driverPhotoUrl = order.getDriverPhoto();
        }
        // Without fee data, the money, coupon and pay texts keep their previous content.
        if (order.orderFee != null) {
            DecimalFormat df = new DecimalFormat("0.00");

            moneyText.setText(df.format(order.orderFee.totalFee));

            // Only a coupon fee of exactly 0 reads as unused; 3 would show "3.00" in orange.
            if (order.orderFee.couponFee == 0) {
                couponText.setText("未使用优惠券");
                couponText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSub));
            } else {
                couponText.setText(df.format(order.orderFee.couponFee));
                couponText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange));
            }
            // A closing parenthesis follows the amount, so a value of 25 shows "25.00)".
            payText.setText(df.format(order.orderFee.shouldPay) + ")");
        }
        startPlaceText.setText(order.getStartAddr());
        endPlaceText.setText(order.getEndAddr());
    }

    /**
     * Only the pay text and the money text use this listener, so the else branch handles the money
     * text, and it does nothing until an order is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_tv) {
            if (bridge != null) {
                bridge.showDialog(getContext());
            }
        } else {
            if (order != null) {
                Intent intent = new Intent(getContext(), FeeDetailActivity.class);
                intent.putExtra("isFinish", true);
                intent.putExtra("orderId", order.orderId);
                startActivity(intent);
            }
        }
    }
}
