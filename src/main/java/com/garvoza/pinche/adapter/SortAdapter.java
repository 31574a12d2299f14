/*
 * Shows stations as an index list in which a letter heading appears above the first station of
 * each first letter. The adapter does not sort, so the list must already be grouped by
 * firstLetter, for example with StationComparator, for the headings to mark groups. A row shows
 * its heading when its position equals the first position whose upper-cased first character
 * matches its own, found by a linear scan in findPositionOfLetter. Row clicks go to an optional
 * OnItemClickListener along with the tapped station.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.garvoza.pinche.R;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends RecyclerView.Adapter {

    private Context ctx;
    private List<Station> stations = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v, Station station);
    }

    public SortAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * setStations and setSortedStations behave the same way: each keeps the list by reference and
     * redraws all rows.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_pinche_station, parent, false);
        return new StationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StationViewHolder stationViewHolder = (StationViewHolder) holder;

        // The lambda below captures this value, so a click reports the station the row was bound
        // with.
        int section = stationViewHolder.getAdapterPosition();
        // Both this row's letter and each candidate's letter are upper-cased before comparing.
        if (section == findPositionOfLetter(getLetterAt(section))) {
            // With letters A, A, B: row 0 finds 0 and shows A, row 1 finds 0 and hides its
            // heading, and row 2 finds 2 and shows B.
            stationViewHolder.tagView.setVisibility(View.VISIBLE);
            //这里要取第一个字母
            stationViewHolder.tagView.setText(stations.get(section).firstLetter);
        } else {
            stationViewHolder.tagView.setVisibility(View.GONE);
        }
        // A handler is attached only if a listener is already set when the row binds, so a
        // listener set later reaches only rows bound after that.
        if (listener != null) {
            stationViewHolder.itemView.setOnClickListener(v -> dispatchItemClick(stationViewHolder, section, v));
        }
        stationViewHolder.nameView.setText(stations.get(section).stationName);
    }

    private void dispatchItemClick(StationViewHolder holder, int section, View v) {
        listener.onItemClick(holder.itemView, stations.get(section));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void setSortedStations(List<Station> results) {
        this.stations = results;
        notifyDataSetChanged();
    }

    /**
     * 取出当前位置实体对象的首字符
     */
    private int getLetterAt(int section) {
        // firstLetter must hold at least one character, since charAt(0) reads it.
        return (int) stations.get(section).firstLetter.toUpperCase().charAt(0);
    }

    /**
     * 在列表中找到首字符为letter的位置
     */
    public int findPositionOfLetter(int letter) {
        // Returns the first match, which costs one scan per bound row, or NO_POSITION when no
        // station matches.
        for (int i = 0; i < getItemCount(); i++) {
            if (((int) stations.get(i).firstLetter.toUpperCase().charAt(0)) == letter) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private static class StationViewHolder extends RecyclerView.ViewHolder {

        TextView tagView;
        TextView nameView;

        StationViewHolder(View itemView) {
            super(itemView);

            tagView = itemView.findViewById(R.id.tag_tv);
            nameView = itemView.findViewById(R.id.name_tv);
        }
    }
}
