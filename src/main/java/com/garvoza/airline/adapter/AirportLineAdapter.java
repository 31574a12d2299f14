/*
 * Binds a list of air lines to rows that show the start and end station names. Tapping a row
 * navigates by route path to another screen, passing the line's start and end station objects plus
 * today's date. The list starts empty and is replaced as a whole through setLines, which redraws
 * every row.
 */
package com.garvoza.airline.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.entity.AirLine;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.airline.R;

import java.util.ArrayList;
import java.util.List;

public class AirportLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<AirLine> lines;

    public AirportLineAdapter(Context context) {
        this.context = context;
        lines = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then asks the view to rebind all
     * rows.
     */
    public void setLines(List<AirLine> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.main_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        final AirLine line = lines.get(position);
        // A null station name is shown as empty text. The explicit else also clears text left over
        // from a recycled row.
        if (line.startStation != null) {
            viewHolder.startText.setText(line.startStation);
        } else {
            viewHolder.startText.setText("");
        }
        if (line.endStation != null) {
            viewHolder.endText.setText(line.endStation);
        } else {
            viewHolder.endText.setText("");
        }
        // The listener is reset on every bind, so a recycled row opens the line now at this
        // position.
        viewHolder.itemView.setOnClickListener(view -> openBanciInfo(line, view));
    }

    private static void openBanciInfo(AirLine line, View view) {
        // Passes the station objects, not the name strings shown in the row, and stamps the
        // current time formatted as month and day.
        ARouter.getInstance().build("/pinche/BanciInfoActivity")
                .withSerializable("startStation", line.startStationVo)
                .withSerializable("endStation", line.endStationVo)
                .withString("day", TimeUtil.getTime("MM月dd日", System.currentTimeMillis()))
                .navigation();
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView startText;
        TextView endText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            startText = itemView.findViewById(R.id.main_item_tv_start);
            endText = itemView.findViewById(R.id.main_item_tv_end);
        }
    }
}
