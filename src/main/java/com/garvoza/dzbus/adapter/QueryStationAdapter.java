/*
 * Lists the bus lines that serve one given station, showing each line's short name and its first
 * and last departure times, plus the station as boarding point when the line starts in another
 * city. Each row's layout carries the line id and the start and end station ids as view tags, and
 * one shared View.OnClickListener reads them on tap.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.Busline;

import java.util.ArrayList;
import java.util.List;

public class QueryStationAdapter extends RecyclerView.Adapter<QueryStationAdapter.ViewHolder> {


    private List<Busline> lines;
    private View.OnClickListener clickListener;
    private Station station;
    private Context context;

    public QueryStationAdapter(Context context, Station station) {
        this.context = context;
        this.station = station;
        lines = new ArrayList<>();
    }

    /**
     * Keeps the list by reference and rebinds every row.
     */
    public void setLines(List<Busline> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    /**
     * The listener is attached in the ViewHolder constructor, so it must be set before the first
     * holders are created; holders made earlier keep no listener.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_query_station_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Busline busline = lines.get(position);
        holder.titleText.setText(busline.shortName);
        // The subtitle appears only when the line has a start city code that differs from the
        // station's: codes A and B show it, while an empty code or matching codes hide it.
        holder.subtitleText.setVisibility(
                !TextUtils.isEmpty(busline.startCityCode) && !TextUtils.equals(busline.startCityCode, station.cityCode)
                        ? View.VISIBLE
                        : View.GONE);
        holder.subtitleText.setText("(" + station.stationName + "/上车点)");
        // Zero means no time is known and shows a placeholder; otherwise the value is treated as
        // seconds and formatted as HH:mm.
        if (busline.firstHour != 0) {
            holder.fromText.setText("早班 " + TimeUtil.getTime("HH:mm", busline.firstHour * 1000L));
        } else {
            holder.fromText.setText("暂无早班时间");
        }
        if (busline.lastHour != 0) {
            holder.toText.setText("末班 " + TimeUtil.getTime("HH:mm", busline.lastHour * 1000L));
        } else {
            holder.toText.setText("暂无末班时间");
        }
        // The click listener receives only the view, so these tags are how it learns which line
        // and stations were tapped.
        holder.itemLayout.setTag(R.id.dz_line_id, busline.id);
        holder.itemLayout.setTag(R.id.dz_start_id, busline.startStationId);
        holder.itemLayout.setTag(R.id.dz_end_id, busline.endStationId);

    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView subtitleText;
        private TextView titleText;
        private TextView fromText;
        private TextView toText;

        public ViewHolder(View view) {
            super(view);
            subtitleText = view.findViewById(R.id.query_station_item_tv_subtitle);
            titleText = view.findViewById(R.id.query_station_item_tv_title);
            fromText = view.findViewById(R.id.query_station_item_tv_from);
            toText = view.findViewById(R.id.query_station_item_tv_to);
            itemLayout = view.findViewById(R.id.query_station_item_rl);
            if (clickListener != null) {
                itemLayout.setOnClickListener(clickListener);
            }
        }
    }
}
