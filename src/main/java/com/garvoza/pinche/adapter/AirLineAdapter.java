/*
 * Shows a list of AirLine start and end station pairs in a RecyclerView and passes a tapped row's
 * AirLine to an optional listener. setAirLines swaps the backing list and redraws every row.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder fills both station texts and
 * attaches a fresh click handler on each bind. The listener is read when the click happens, so it
 * can be set or replaced at any time.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.entity.AirLine;
import com.garvoza.pinche.R;

import java.util.ArrayList;
import java.util.List;

public class AirLineAdapter extends RecyclerView.Adapter<AirLineAdapter.AirLineViewHolder> {

    private Context context;
    private List<AirLine> airLines;
    OnAirLineItemClickListener listener;

    public void setListener(OnAirLineItemClickListener listener) {
        this.listener = listener;
    }

    public AirLineAdapter(Context context) {
        this.context = context;
        airLines = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference; it must not be null, since getItemCount calls size on
     * it.
     */
    public void setAirLines(List<AirLine> airLines) {
        this.airLines = airLines;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AirLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_air_line, parent, false);

        AirLineViewHolder viewHolder = new AirLineViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AirLineViewHolder holder, int i) {
        AirLine airLine = airLines.get(i);
        holder.startStationView.setText(airLine.startStation);
        holder.endStationView.setText(airLine.endStation);

        // The lambda captures this row's AirLine, so a recycled holder never reports the item it
        // showed before.
        holder.rootView.setOnClickListener(v -> notifyListener(airLine,v));
    }


    /**
     * The View argument is not passed on; a null listener simply drops the click.
     */
    private void notifyListener(AirLine airLine, View v) {
        if (listener != null) {
            listener.onItemClick(airLine);
        }
    }

    @Override
    public int getItemCount() {
        return airLines.size();
    }

    class AirLineViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView startStationView;
        TextView endStationView;

        public AirLineViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            startStationView = itemView.findViewById(R.id.start_station);
            endStationView = itemView.findViewById(R.id.end_station);
        }
    }
}
