/*
 * Shows refund detail rows as title and subtitle pairs in a RecyclerView. setItems swaps in a new
 * list and refreshes every row. Each bind writes the entry's key into the title view and its value
 * into the subtitle.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.entity.RefundDetailListBean;

import java.util.ArrayList;
import java.util.List;

public class RefundDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RefundDetailListBean> items = new ArrayList<>();
    private Context context;

    public RefundDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list reference is kept as given. The field starts as an empty list, so the count is zero
     * before any call.
     */
    public void setItems(List<RefundDetailListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context and attachToRoot false, since RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_refund_detail_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.subtitleTv.setText(items.get(position).getValue());
        viewHolder.titleTv.setText(items.get(position).getKey());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView subtitleTv;

        public ViewHolder(View v) {
            super(v);
            titleTv = v.findViewById(R.id.activity_refund_detail_item_tv_title);
            subtitleTv = v.findViewById(R.id.activity_refund_detail_item_tv_subtitle);
        }
    }

}
