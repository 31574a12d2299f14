/*
 * Shows a list of coupons, each styled by its status. Status 1 means usable: the row keeps normal
 * colours, and its tap reaches the listener when a user id is known. Any other status greys the
 * row and shows the expire badge. The amount shows the discount with 折 when couponType is 1 and
 * the deductible with 元 otherwise. The date range runs from the created time to that time plus
 * termOfValidity days.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.common.entity.CouonListBean;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;

import java.util.ArrayList;
import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponViewHolder> {
    private Context context;
    private OnItemClickListener listener;

    private List<CouonListBean> coupons;

    /**
     * A tap is forwarded only when this id is non-empty, so an adapter built with an empty or null
     * id never calls the listener.
     */
    private String userId;

    public CouponsAdapter(Context context, String userId) {
        this.context = context;

        this.userId = userId;

        coupons = new ArrayList<>();
    }

    /**
     * The given list replaces the current one as is, and every row is redrawn.
     */
    public void setCoupons(List<CouonListBean> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p_coupon_item_2, viewGroup, false);
        return new CouponViewHolder(view);
    }

    /**
     * Both branches set every styled property, so a reused holder never keeps the clickability,
     * badge or colours of the row it showed before.
     */
    private void applyStatusStyle(CouponViewHolder vh, boolean status) {
        if (status) {
            vh.rootView.setClickable(true);
            vh.expireImg.setVisibility(View.GONE);
            vh.typeTv.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            vh.valueTv.setTextColor(Color.parseColor("#FF9220"));
            vh.unitTv.setTextColor(Color.parseColor("#FF9220"));
        } else {
            vh.rootView.setClickable(false);
            vh.expireImg.setVisibility(View.VISIBLE);
            vh.typeTv.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
            vh.valueTv.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
            vh.unitTv.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder vh, int i) {
        CouonListBean coupon = coupons.get(i);
        vh.rootView.setOnClickListener(v -> {
            // The listener fires only if it is set, the user id is non-empty and the coupon's
            // status is 1; all three are checked at tap time.
            if (listener != null && !TextUtils.isEmpty(userId) && coupon.status == 1) {
                listener.onClick(coupon);

            }
        });

        applyStatusStyle(vh, coupon.status == 1);

        // couponType 1 is a discount shown with 折; every other type shows the deductible amount
        // with 元.
        if (coupon.couponType == 1) {
            //折扣
            vh.valueTv.setText(CommonUtil.d2s(coupon.discount));
            vh.unitTv.setText("折");

        } else {
            vh.valueTv.setText(CommonUtil.d2s(coupon.deductible));
            vh.unitTv.setText("元");
        }

        vh.typeTv.setText(coupon.name);

        // created is in seconds and becomes milliseconds; termOfValidity days become milliseconds
        // through long arithmetic (24L), so for 30 days the end is start plus 2,592,000,000 ms
        // without int overflow.
        vh.dateTv.setText(TimeUtil.getTime("yyyy-MM-dd", coupon.created * 1000L) + " 至 " + TimeUtil.getTime("yyyy-MM-dd", coupon.created * 1000L + (coupon.termOfValidity * 24L * 60 * 60 * 1000)));
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView valueTv;
        TextView unitTv;
        TextView typeTv;
        TextView dateTv;
        View rootView;
        ImageView expireImg;

        public CouponViewHolder(@NonNull View itemView) {
            super(itemView);
            valueTv = itemView.findViewById(R.id.coupon_value);
            unitTv = itemView.findViewById(R.id.unit);
            typeTv = itemView.findViewById(R.id.coupon_type);
            dateTv = itemView.findViewById(R.id.date);

            rootView = itemView;

            expireImg = itemView.findViewById(R.id.expire);
        }
    }

    public interface OnItemClickListener {
        void onClick(CouonListBean listBean);
    }
}
