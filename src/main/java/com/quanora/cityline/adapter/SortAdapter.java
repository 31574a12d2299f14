/*
 * Lists Station rows with a letter tag on the first row of each upper-cased firstLetter, so input
 * sorted by letter shows one tag per group. setStations and refreshStations replace the list in
 * the same way, keeping the caller's list object. Taps report the row view and its Station to the
 * listener that was set when the row was bound.
 */
package com.quanora.cityline.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanora.cityline.R;
import com.quanora.cityline.entity.Station;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Station station);
    }

    private List<Station> stations;
    private OnItemClickListener itemClickListener;

    private Context context;

    public SortAdapter(Context context) {
        stations = new ArrayList<>();
        this.context = context;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_cityline_station, parent, false);
        // create ViewHolder

        return new SortViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SortViewHolder viewHolder = (SortViewHolder) holder;
        // The position is captured here and reused by the click lambda.
        int curPosition = viewHolder.getAdapterPosition();
        // Upper-cased like in getPositionForSection, so a tag appears whatever the case of
        // firstLetter.
        int section = getSectionChar(curPosition);
        // For firstLetter values "a", "B", "b", the sections are 'A', 'B', 'B'. Only rows 0 and 1
        // match their first occurrence, so row 2 gets no tag.
        if (curPosition == getPositionForSection(section)) {
            viewHolder.tagText.setVisibility(View.VISIBLE);
            // The tag shows firstLetter as stored, not upper-cased.
            viewHolder.tagText.setText(stations.get(curPosition).firstLetter);
        } else {
            viewHolder.tagText.setVisibility(View.GONE);
        }

        // A listener set after a row is bound reaches that row only on its next bind.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(v -> onItemClicked(viewHolder, curPosition, v));
        }
        viewHolder.nameText.setText(stations.get(curPosition).stationName);

    }

    private void onItemClicked(SortViewHolder viewHolder, int curPosition, View v) {
        itemClickListener.onItemClick(viewHolder.itemView, stations.get(curPosition));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void refreshStations(List<Station> stationList) {
        this.stations = stationList;
        notifyDataSetChanged();
    }

    private int getSectionChar(int curPosition) {
        // firstLetter must be non-empty, since charAt(0) throws on an empty string.
        return stations.get(curPosition).firstLetter.toUpperCase().charAt(0);
    }

    // first position whose upper-cased first letter equals the section, or -1
    public int getPositionForSection(int section) {
        // Linear scan from the top, run once per bind, so binding cost grows with list size.
        for (int i = 0; i < getItemCount(); i++) {
            char sortStr = stations.get(i).firstLetter.toUpperCase().charAt(0);
            if (sortStr == section) {
                return i;
            }
        }
        return -1;
    }

    private static class SortViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;
        TextView nameText;

        SortViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tag_tv);
            nameText = itemView.findViewById(R.id.name_tv);
        }
    }
}
