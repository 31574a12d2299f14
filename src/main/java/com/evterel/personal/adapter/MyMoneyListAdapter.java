/*
 * Shows a balance history in a RecyclerView. Each row maps a transaction type code to a
 * payment-method label, prints the signed amount in green or black, and formats the time. setItems
 * swaps in the list and redraws it. A tap on a row's root view goes through dispatchClick to the
 * listener given to setListener, along with the item's id and position.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.MoneyListBean;

import java.util.ArrayList;
import java.util.List;

public class MyMoneyListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MoneyListBean> items;
    private OnItemClickListener listener;

    public MyMoneyListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Keeps the passed list itself and redraws all rows; binding and getItemCount read from it.
     */
    public void setItems(List<MoneyListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listene) {
        this.listener = listene;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MyMoneyListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.money_list_item,
                parent, false);
        return new MyMoneyListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((MyMoneyListViewHolder) holder, position);
    }

    public void bindItemView(MyMoneyListViewHolder holder, int position) {
        MoneyListBean bean = items.get(position);
        // Type codes are compared one at a time in order. The three WeChat channel codes share one
        // label, and any code not listed gets the unknown-method label.
        if (bean.type.equals("ADMIN_PASSENGER_RECHARGE")) {
            holder.typeText.setText("后台充值");
        } else if (bean.type.equals("ALIPAY_PASSENGER_RECHARGE")) {
            holder.typeText.setText("支付宝充值");
        } else if (bean.type.equals("WECHAT_PASSENGER_RECHARGE")) {
            holder.typeText.setText("微信充值");
        } else if (bean.type.equals("CHANNEL_APP_ALI")) {
            holder.typeText.setText("支付宝支付");
        } else if (bean.type.equals("CHANNEL_APP_WECHAT") ||
                bean.type.equals("CHANNEL_PUBLIC_WECHAT") ||
                bean.type.equals("CHANNEL_APPLET_WECHAT")) {
            holder.typeText.setText("微信支付");
        } else if (bean.type.equals("PAY_PASSENGER_BALANCE")) {
            holder.typeText.setText("余额支付");
        } else if (bean.type.equals("PASSENGER_ORDER_REFUND")) {
            holder.typeText.setText("订单退款");
        } else {
            holder.typeText.setText("未知方式");
        }

        // A cost of zero counts as income, so it gets the plus prefix and green text; only
        // negative costs get no prefix and black text.
        if (bean.cost >= 0) {
            holder.moneyText.setText("+" + CommonUtil.d2s(bean.cost, "0.00"));
            holder.moneyText.setTextColor(Color.parseColor("#079a55"));
        } else {
            holder.moneyText.setText(CommonUtil.d2s(bean.cost, "0.00"));
            holder.moneyText.setTextColor(Color.parseColor("#000000"));
        }

        // A time of 0 clears timeText, so a reused row does not keep its earlier time.
        if (bean.time != 0) {
            holder.timeText.setText(TimeUtil.YearMonHm(bean.time));
        } else {
            holder.timeText.setText("");
        }

        // Set again on every bind, so the lambda holds this row's bean and the position it had
        // when it was bound.
        holder.rootView.setOnClickListener((v) -> {
            dispatchClick(bean, position, v);
        });
    }

    /**
     * Nothing happens until setListener has supplied a non-null listener; the listener receives
     * the bean's id and the captured position.
     */
    private void dispatchClick(MoneyListBean bean, int position, View v) {
        if (listener != null) {
            listener.onClick(bean.id, position);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero until setItems is called, because the constructor starts with an empty
        // list.
        return items.size();
    }

    /**
     * Looks up the three text views and the clickable root once per created row.
     */
    class MyMoneyListViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView moneyText;
        TextView timeText;
        View rootView;

        public MyMoneyListViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.item_money_list_types);
            moneyText = itemView.findViewById(R.id.item_money_list_money);
            timeText = itemView.findViewById(R.id.item_money_list_time);
            rootView = itemView.findViewById(R.id.rl_root);
        }
    }

    public interface OnItemClickListener {
        void onClick(long id, int postion);
    }
}
