/*
 * Lists map search results (PoiItem) in a RecyclerView, one place_item row each showing the title,
 * the address snippet and a formatted distance. setItems swaps the backing list and redraws the
 * rows. onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder and bindItem. Row
 * clicks go through dispatchItemClick to the listener registered with setItemClickListener.
 */
package com.evterel.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.evterel.component.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(PoiItem poi);
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private List<PoiItem> items;
    private Context context;

    public PlaceAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy, and it must be non-null because getItemCount
     * calls size on it.
     */
    public void setItems(List<PoiItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces this adapter's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.place_item, parent, false);
        return new ViewHolder(v);
    }

    public void bindItem(ViewHolder holder,
                         int position) {
        PoiItem poi = items.get(position);
        holder.titleView.setText(poi.getTitle());
        holder.addressView.setText(poi.getSnippet());

        // The click handler is attached only when a listener exists at bind time, so rows bound
        // before setItemClickListener stay unclickable until they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                dispatchItemClick(poi, v);
            });
        }

        holder.distanceView.setVisibility(View.VISIBLE);
        // Under 1000 the raw value is shown in metres, e.g. 999 gives "999m". From 1000 up to
        // 999999 it is divided by 1000 and shown with one decimal, e.g. 1500 gives "1.5km".
        // Anything larger shows ">1000km".
        if (poi.getDistance() < 1000) {
            holder.distanceView.setText(poi.getDistance() + "m");
        } else if (poi.getDistance() >= 1000 && poi.getDistance() < 1000000) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            holder.distanceView.setText(
                    decimalFormat.format(poi.getDistance() / 1000D) + "km");
        } else {
            holder.distanceView.setText(">1000km");
        }
    }

    private void dispatchItemClick(PoiItem poi, View v) {
        itemClickListener.onItemClick(poi);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView titleView;
        TextView addressView;
        TextView distanceView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.poi);
            addressView = itemView.findViewById(R.id.address);
            distanceView = itemView.findViewById(R.id.distance);
        }
    }
}
