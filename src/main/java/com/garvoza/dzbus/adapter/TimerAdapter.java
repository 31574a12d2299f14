/*
 * Renders a line's stops as a vertical timeline with a time for each stop, marks for the boarding
 * and alighting stops, and optionally a car icon between stops. Callers set the start value with
 * setElapsedMinutes and the station and selection ids before setLines, which computes each stop's
 * time once. onBindViewHolder then only reads the stored time text and compares ids.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.LineDetailListBean;

import java.util.ArrayList;
import java.util.List;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder> {

    private Context context;
    private ArrayList<LineDetailListBean> lines;
    private long upStationId;
    private long downStationId;
    /**
     * Added to in steps of getTime() * 60 and multiplied by 1000 for formatting, so it is held as
     * seconds.
     */
    private long elapsedMinutes;
    /**
     * -1 means no car position, which hides every car icon.
     */
    private long selectedId = -1;
    private int direction;

    public TimerAdapter(Context context) {
        this.context = context;
        lines = new ArrayList<>();
    }

    public void setSelection(long selectedId, int direction) {
        this.selectedId = selectedId;
        this.direction = direction;
    }

    public void setStationIds(long upStationId, long downStationId) {
        this.upStationId = upStationId;
        this.downStationId = downStationId;
    }

    public void setElapsedMinutes(long minutes) {
        elapsedMinutes = minutes;
    }

    /**
     * Copies the given items into the adapter's own list. The running total is not reset, so each
     * stop's time is the start value plus the sum of getTime() * 60 up to and including that stop,
     * e.g. start 100 with getTime values 0 and 2.5 gives 100 then 250. The (long) cast truncates,
     * so 0.01 adds 0.
     */
    public void setLines(List<LineDetailListBean> lines) {
        this.lines.clear();
        this.lines.addAll(lines);
        for (LineDetailListBean line : this.lines) {
            elapsedMinutes += (long) (line.getTime() * 60);
            line.setTimeDesc(TimeUtil.getTime("HH:mm", elapsedMinutes * 1000L));
        }
        notifyDataSetChanged();
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null parent, the root layout's own layout parameters are not applied to the row.
        View view = LayoutInflater.from(context).inflate(R.layout.aline_detail_item, null);

        return new TimerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimerViewHolder holder, int position) {
        LineDetailListBean lineDetailListBean = lines.get(position);
        // A null entry leaves the recycled row showing whatever it was last bound with.
        if (lineDetailListBean == null) {
            return;
        }

        String name = lineDetailListBean.getName();
        holder.addressDetailText.setText(name);

        String describe = lineDetailListBean.getDescribe();
        if (!TextUtils.isEmpty(describe)) {
            holder.addressText.setText(describe);
            holder.addressText.setVisibility(View.VISIBLE);
        } else {
            holder.addressText.setVisibility(View.GONE);
        }

        // Every stop starts grey and only the first and last turn green; a single-item list gets
        // both line ends hidden.
        holder.dotView.setBackgroundResource(R.mipmap.c_quanquan_grey);
        holder.timeText.setText(lineDetailListBean.getTimeDesc());

        if (position == 0) {
            holder.lineTopView.setVisibility(View.INVISIBLE);
            holder.dotView.setBackgroundResource(R.mipmap.c_quanquan_green);
        } else {
            holder.lineTopView.setVisibility(View.VISIBLE);
        }

        if (position == lines.size() - 1) {
            holder.lineBottomView.setVisibility(View.INVISIBLE);
            holder.dotView.setBackgroundResource(R.mipmap.c_quanquan_green);
        } else {
            holder.lineBottomView.setVisibility(View.VISIBLE);
        }

        // When one id matches both, the boarding icon wins.
        if (upStationId == lineDetailListBean.getId()) {
            holder.stationIcon.setVisibility(View.VISIBLE);
            holder.stationIcon.setImageResource(R.mipmap.c_up_station);
        } else if (downStationId == lineDetailListBean.getId()) {
            holder.stationIcon.setVisibility(View.VISIBLE);
            holder.stationIcon.setImageResource(R.mipmap.c_down_station);
        } else {
            holder.stationIcon.setVisibility(View.GONE);
        }

        if (selectedId == -1) {
            holder.carIcon.setVisibility(View.GONE);
        } else {
            // The last stop never shows the car. With direction 2 the car sits on the selected
            // stop's own row, and with direction 1 on the row before it, e.g. selectedId matching
            // row 3 puts the car on row 2.
            if (position == lines.size() - 1) {
                holder.carIcon.setVisibility(View.GONE);
            } else if (selectedId == lineDetailListBean.getId() && direction == 2) {
                holder.carIcon.setVisibility(View.VISIBLE);
            } else if (lines.size() > (position + 1) && selectedId == lines.get(position + 1).getId() && direction == 1) {
                holder.carIcon.setVisibility(View.VISIBLE);
            } else {
                holder.carIcon.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    class TimerViewHolder extends RecyclerView.ViewHolder {

        private TextView addressDetailText;
        private TextView addressText;
        private TextView lineTopView;
        private TextView dotView;
        private TextView lineBottomView;
        private ImageView stationIcon;
        private TextView timeText;
        private final ImageView carIcon;

        public TimerViewHolder(View view) {
            super(view);
            addressDetailText = view.findViewById(R.id.tv_address_detail);
            addressText = view.findViewById(R.id.tv_address);
            lineTopView = view.findViewById(R.id.tv_line_top);
            dotView = view.findViewById(R.id.tv_dot);
            lineBottomView = view.findViewById(R.id.tv_line_bottom);
            stationIcon = view.findViewById(R.id.iv_station);
            timeText = view.findViewById(R.id.tv_time);
            carIcon = view.findViewById(R.id.iv_car);
        }
    }
}
