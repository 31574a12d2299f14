/*
 * Shows a list of StationBean stops with one marked as selected, and lets a tap move the mark to
 * another stop. The selected id lives only in this adapter: the caller seeds it in the constructor
 * and reads the final choice through getSelectedId.
 */
package com.garvoza.dzbus.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.common.StationBean;
import com.garvoza.dzbus.R;

import java.util.List;

public class ScanBuyAdapter extends RecyclerView.Adapter<ScanBuyAdapter.StationViewHolder> {
    private long selectedId;
    private List<StationBean> stations;

    /**
     * The list is kept as given; if no station id equals selectedId, no row shows the mark.
     */
    public ScanBuyAdapter(long selectedId, List<StationBean> stations) {
        this.selectedId = selectedId;
        this.stations = stations;
    }

    public long getSelectedId() {
        return selectedId;
    }

    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_query_station_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
        StationBean stationBean = stations.get(position);
        holder.titleText.setText(stationBean.name);
        holder.subtitleText.setText(stationBean.describe);
        holder.itemLayout.setOnClickListener(v -> onStationClick(stationBean, v));
        // Every row is rebound after a selection change, so the icon must be cleared explicitly on
        // non-selected rows, or a recycled view would keep the old mark.
        if (stationBean.id == selectedId) {
            holder.selectedIcon.setImageResource(R.mipmap.c_down_station);
        } else {

            holder.selectedIcon.setImageBitmap(null);
        }

    }

    private void onStationClick(StationBean stationBean, View v) {
        // Tapping the already selected stop does nothing, so the selection can be moved but never
        // cleared; any change rebinds all rows.
        if (stationBean.id != selectedId) {
            selectedId = stationBean.id;
            notifyDataSetChanged();

        }
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    class StationViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView titleText;
        TextView subtitleText;
        ImageView selectedIcon;

        public StationViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.dialog_query_station_item_rl);
            titleText = view.findViewById(R.id.dialog_query_station_item_tv_title);
            subtitleText = view.findViewById(R.id.dialog_query_station_item_tv_subtitle);
            selectedIcon = view.findViewById(R.id.dialog_query_station_item_iv);

        }
    }
}
