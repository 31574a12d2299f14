/*
 * Lists cancelled orders in a RecyclerView. Each row shows the service kind, a cancelled or
 * refunded status, a time, the start and end addresses and an amount. Tapping a country or carpool
 * row opens that service's screen through ARouter, with the order serialized by Gson. setOrders
 * replaces the backing list and redraws it. Binding reads only the order at the given position and
 * the holder's cached views, and it turns swiping off on every row.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.SwipeMenuLayout;
import com.evterel.personal.R;
import com.evterel.personal.entity.MyOrderBean;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyCancelOrdersAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MyOrderBean> orders;

    public MyCancelOrdersAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
    }

    /**
     * Stores the caller's list as it is and redraws every row; getItemCount and binding both read
     * this same list.
     */
    public void setOrders(List<MyOrderBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MyCancelOrdersViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_p_my_order_list,
                parent, false);
        return new MyCancelOrdersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderView((MyCancelOrdersViewHolder) holder, position);
    }

    /**
     * A null entry returns early and leaves the recycled holder's previous contents in place.
     */
    public void bindOrderView(MyCancelOrdersViewHolder holder, int position) {
        MyOrderBean bean = orders.get(position);
        if (bean == null) {
            return;
        }

        // Copies orderId into id before the click handler serializes the bean, so the JSON passed
        // to the target screen also carries the order id under id.
        bean.id = bean.orderId;
        holder.swipeLayout.setSwipeEnable(false);

        // Only the first row shows the spacer above it; every other row hides it so the gap
        // appears once at the top.
        if (position == 0) {
            holder.typeSpace.setVisibility(View.VISIBLE);
        } else {
            holder.typeSpace.setVisibility(View.GONE);
        }

        holder.timeText.setText(TimeUtil.YearMonHm(bean.created));


        // For any non-null service type, statusText starts as the cancelled label. Only country
        // with status 55 and carpool with status 35 replace it with the refunded label.
        if (bean.serviceType != null) {
            holder.statusText.setText("已取消");
            if (bean.serviceType.equals("special")) {
                holder.typeText.setText("专车");
            } else if (bean.serviceType.equals("cityline")) {
                holder.typeText.setText("城际专线");
            } else if (bean.serviceType.equals("taxi")) {
                holder.typeText.setText("出租车");
            } else if (bean.serviceType.equals("chartered")) {
                holder.typeText.setText("定制包车");
            } else if (bean.serviceType.equals("rental")) {
                holder.typeText.setText("包车租车");
            } else if (bean.serviceType.equals("country")) {
                // For country orders, the booked time replaces the creation time that was set just
                // above.
                holder.timeText.setText(TimeUtil.YearMonHm(bean.bookTime));
                if (bean.status == 55) {
                    holder.statusText.setText("已退款");
                }

                // TextUtils.equals accepts null, so a missing orderType falls to the second bus
                // label instead of throwing.
                if (TextUtils.equals(bean.orderType, "custom")) {
                    holder.typeText.setText("定制班车");
                } else {
                    holder.typeText.setText("客运班车");
                }

            } else if (bean.serviceType.equals("carpool")) {
                if (bean.status == 35) {
                    holder.statusText.setText("已退款");
                }

                holder.typeText.setText("定制拼车");
            }
        } else {
            holder.typeText.setText("");
            holder.statusText.setText("");
        }

        // Turning null into an empty string lets the checks below and the click lambda compare
        // without null checks; an empty type matches none of the branches.
        String serviceType = bean.serviceType == null ? "" : bean.serviceType;
        if (serviceType.equals("special") || serviceType.equals("taxi")) {
            // For special and taxi orders, totalFee is shown only when status is 30 or more. For
            // example, status 30 shows the fee, while 29 makes it INVISIBLE, which keeps its space
            // in the layout.
            if (bean.status >= 30) {
                holder.moneyText.setVisibility(View.VISIBLE);
                if (bean.orderFee != null) {
                    holder.moneyText.setText("支付金额：" + bean.orderFee.totalFee + "元");
                } else {
                    holder.moneyText.setText("支付金额：0元");
                }

            } else {
                holder.moneyText.setVisibility(View.INVISIBLE);
            }
        } else if (serviceType.equals("cityline") || serviceType.equals("carpool")) {
            holder.moneyText.setVisibility(View.VISIBLE);
            if (bean.orderFee != null) {
                holder.moneyText.setText("支付金额：" + bean.orderFee.budgetFee + "元");
            } else {
                holder.moneyText.setText("支付金额：0元");
            }
        } else if (serviceType.equals("country")) {
            if (bean.orderFee != null) {
                holder.moneyText.setText("支付金额：" + bean.orderFee.budgetFee + "元");
            } else {
                holder.moneyText.setText("支付金额：0元");
            }
        } else if (serviceType.equals("chartered") || serviceType.equals("rental")) {
            if (bean.orderFee != null) {
                holder.moneyText.setText("支付金额：" + bean.orderFee.budgetFee + "元");
            } else {
                holder.moneyText.setText("支付金额：0元");
            }
        }

        // This check runs after the fee branches, so it decides the final text and visibility of
        // moneyText. A refund above zero is shown with two decimals (for example, 12.5 becomes
        // 12.50); zero or less hides the view.
        if (bean.refundMoney > 0) {
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
            String filesize = df.format(bean.refundMoney);//返回的是String类型的
            holder.moneyText.setText("退款金额：" + filesize + "元");
            holder.moneyText.setVisibility(View.VISIBLE);
        } else {
            holder.moneyText.setVisibility(View.INVISIBLE);
        }

        holder.startText.setText(bean.getStartSite().address);
        holder.endText.setText(bean.getEndSite().address);

        // The listener is replaced on every bind and captures this row's bean and serviceType; for
        // other service types a tap does nothing.
        holder.itemView.setOnClickListener((view) -> {
            //定制班车或者定制拼车已取消的订单,进入对应业务界面
            if (serviceType.equals("country")) {
                ARouter.getInstance()
                        .build("/dzbus/BusActivity")
                        .withString("busOrder", new Gson().toJson(bean))
                        .withBoolean("isCancel", true)
                        .navigation();
            } else if (serviceType.equals("carpool")) {
                ARouter.getInstance()
                        .build("/pinche/PincheActivity")
                        .withString("pincheOrder", new Gson().toJson(bean))
                        .withBoolean("isCancel", true)
                        .navigation();
            }

        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Caches the row's child views; rootView is the whole item view rather than a looked-up child.
     */
    class MyCancelOrdersViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout swipeLayout;
        Space typeSpace;
        TextView typeText;//业务类型
        TextView statusText;//状态
        TextView timeText;//下单时间（单位时分）
        TextView startText;//起点
        TextView endText;//终点
        TextView moneyText;//金额
        View rootView;


        public MyCancelOrdersViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.order_business_sml);
            typeSpace = itemView.findViewById(R.id.order_business_type_sp);
            typeText = itemView.findViewById(R.id.order_business_type_tv);
            statusText = itemView.findViewById(R.id.order_type_tv);
            timeText = itemView.findViewById(R.id.order_time_tv);
            startText = itemView.findViewById(R.id.order_start_tv);
            endText = itemView.findViewById(R.id.order_end_tv);
            moneyText = itemView.findViewById(R.id.order_money_tv);
            rootView = itemView;
        }
    }

}
