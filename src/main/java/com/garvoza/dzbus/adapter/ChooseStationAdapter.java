/*
 * Binds a list of StationNameBean entries into rows that show each station's name and its detail
 * text.
 */
package com.garvoza.dzbus.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.StationNameBean;

import java.util.List;

public class ChooseStationAdapter extends RecyclerView.Adapter {

    /**
     * While this is null, getItemCount reports zero rows, so onBindViewHolder, which reads the
     * list without a check, is not called.
     */
    private List<StationNameBean> stations;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so the view type is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_start_or_end_address_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        StationNameBean station = stations.get(position);

        // A null name or detail clears the view's text, so a recycled row shows no text of an
        // earlier station.
        if (station.name != null)
            viewHolder.nameView.setText(station.name);
        else
            viewHolder.nameView.setText("");

        if (station.nameDetail != null)
            viewHolder.detailView.setText(station.nameDetail);
        else
            viewHolder.detailView.setText("");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }

    /**
     * Holds the name and detail text views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView detailView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_station_name);
            detailView = (TextView) itemView.findViewById(R.id.tv_station_name_detail);
        }
    }
}
