/*
 * Lists a route's stops so one can be picked, in top mode (isTop flag) or the other mode (isDown
 * flag). A row is greyed and ignores taps when its onOff is 2 in top mode or 1 in the other mode,
 * or when its position is at or before limitPosition. selectedPosition tracks the one flagged row.
 * A tap moves the flag there and passes the new position to the listener's getMinPosition, and
 * setLimitPosition drops a selection that the new limit now covers.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.common.StationBean;
import com.garvoza.dzbus.R;

import java.util.ArrayList;

public class DialogQueryStationAdapter extends RecyclerView.Adapter {

    private int selectedPosition = -1;//选中项位置
    /**
     * Rows up to and including this position are greyed and ignore taps; -1 leaves every row open.
     */
    private int limitPosition = -1;
    private Context context;
    private ArrayList<StationBean> stations;
    private boolean topMode;
    private OnItemClickListener listener;

    public DialogQueryStationAdapter(Context context) {
        this.context = context;
        this.stations = new ArrayList<>();
    }

    /**
     * Only stores the value; no row is rebound, so flags and icons change only on the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setStations(ArrayList<StationBean> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    /**
     * No rebind follows, so rows show the new mode only after the next notify.
     */
    public void setTopMode(boolean topMode) {
        this.topMode = topMode;
    }

    /**
     * Trace: with selectedPosition 5, a limit of 5 or more clears row 5's isDown and resets the
     * selection to -1, while a limit of 4 keeps it. isDown is cleared whichever mode is active.
     */
    public void setLimitPosition(int limitPosition) {
        this.limitPosition = limitPosition;
        if (this.limitPosition >= this.selectedPosition && selectedPosition > -1) {
            stations.get(selectedPosition).isDown = false;
            this.selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_query_station_item, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewholder = (ViewHolder) holder;
        StationBean stationBean = stations.get(position);
        // The position captured at bind time is what the click lambda later hands to
        // onItemClicked.
        int absPos = viewholder.getAdapterPosition();

        if ((topMode && stationBean.onOff == 2) || (!topMode && stationBean.onOff == 1) || limitPosition >= absPos) {
            viewholder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorDesc));
            viewholder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.colorDesc));
        } else {
            viewholder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            viewholder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
        }
        viewholder.titleView.setText(stationBean.name);
        viewholder.subtitleView.setText(stationBean.describe);
        viewholder.rootLayout.setOnClickListener(v -> onItemClicked(stationBean, absPos, v));
        // The icon appears only for a flagged row past the limit, so a flag left on a row inside
        // the limit shows no icon.
        if ((topMode && stationBean.isTop && (limitPosition < absPos)) || (!topMode && stationBean.isDown && (limitPosition < absPos))) {
            viewholder.iconView.setImageResource(topMode ? R.mipmap.c_up_station : R.mipmap.c_down_station);
        } else {
            viewholder.iconView.setImageBitmap(null);
        }
    }

    /**
     * Taps on disabled rows or on the row already selected are ignored. Otherwise the previous
     * selection's flag for the current mode is cleared and that row rebound first; then the tapped
     * row's flag is flipped and it becomes selectedPosition, so a tap moves the single selection.
     */
    private void onItemClicked(StationBean station, int position, View v) {
        if ((topMode && station.onOff == 2) || (!topMode && station.onOff == 1)) {
            return;
        }

        if (position <= limitPosition) {
            return;
        }

        if (selectedPosition == position) {
            return;
        }

        if (selectedPosition > -1) {
            if (topMode) {
                stations.get(selectedPosition).isTop = false;
            } else {
                stations.get(selectedPosition).isDown = false;
            }
            notifyItemChanged(selectedPosition);
        }
        //设置选中
        if (topMode) {
            station.isTop = !station.isTop;
        } else {
            station.isDown = !station.isDown;
        }
        notifyItemChanged(position);
        selectedPosition = position;
        if (listener != null) {
            listener.getMinPosition(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.dialog_query_station_item_rl);
            titleView = (TextView) itemView.findViewById(R.id.dialog_query_station_item_tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.dialog_query_station_item_tv_subtitle);
            iconView = (ImageView) itemView.findViewById(R.id.dialog_query_station_item_iv);
        }
    }

    public interface OnItemClickListener {
        void getMinPosition(int minPosition);
    }
}
