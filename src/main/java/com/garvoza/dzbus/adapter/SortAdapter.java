/*
 * Shows stations with a letter header above the first station of each initial, for lists already
 * ordered so that stations with the same initial sit together. setStations and updateStations both
 * replace the list and rebind. Each row carries its Station as a tag under R.id.item, and a tap
 * hands the row view to the OnItemClickListener, which reads that tag.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.garvoza.dzbus.R;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends RecyclerView.Adapter {

    private List<Station> stations = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    public SortAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list by reference.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bus_station, parent, false);
        return new SortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SortViewHolder sortViewHolder = (SortViewHolder) holder;
        int adapterPosition = sortViewHolder.getAdapterPosition();
        // The search upper-cases each first character, and this value is upper-cased the same way,
        // so a header appears whatever the case of the row's firstLetter. The
        // search is linear on every bind.
        int i = letterAt(adapterPosition);
        int position1 = findPositionOfLetter(i);
        // Only the first index of a letter gets the header, e.g. initials A, a, B show headers at
        // rows 0 and 2 and none at row 1; the header text is the row's firstLetter as stored.
        if (adapterPosition == position1) { // 第一个
            sortViewHolder.tagText
                    .setVisibility(View.VISIBLE);
            sortViewHolder.tagText.setText(stations.get(adapterPosition).firstLetter);
        } else {
            sortViewHolder.tagText.setVisibility(View.GONE);
        }

        sortViewHolder.itemView.setTag(R.id.item, stations.get(position));
        // The listener is read at bind time, so rows bound before setOnItemClickListener get no
        // click handler until they are bound again.
        if (listener != null) {
            sortViewHolder.itemView.setOnClickListener((View v) -> {
                dispatchItemClick(sortViewHolder, v);
            });
        }
        sortViewHolder.nameText.setText(stations.get(adapterPosition).stationName);
    }

    private void dispatchItemClick(SortViewHolder sortViewHolder, View v) {
        listener.onItemClick(sortViewHolder.itemView);
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public void updateStations(List<Station> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    /**
     * Every station's firstLetter must be non-empty, or charAt(0) throws here and in
     * findPositionOfLetter.
     */
    private int letterAt(int position) {
        return stations.get(position).firstLetter.toUpperCase().charAt(0);
    }

    /**
     * Returns the first index whose upper-cased initial equals letter, or -1 when none matches,
     * including on an empty list.
     */
    public int findPositionOfLetter(int letter) {
        for (int i = 0; i < getItemCount(); i++) {
            char firstLetter = stations.get(i).firstLetter.toUpperCase().charAt(0);
            if (firstLetter == letter) {
                return i;
            }
        }
        return -1;
    }

    private static class SortViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;
        TextView nameText;

        SortViewHolder(View view) {
            super(view);
            tagText = (TextView) view.findViewById(R.id.tag_tv);
            nameText = (TextView) view.findViewById(R.id.name_tv);
        }
    }
}
