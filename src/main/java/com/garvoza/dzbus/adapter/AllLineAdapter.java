/*
 * Shows each line's description with a full or empty zan icon chosen by its status flag, and
 * passes a row tap to the registered onItemClick as that line's id. setLines replaces the whole
 * list and rebinds every row; until then the list is empty.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.List;

public class AllLineAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<AirportLineBean> lines;

    private onItemClick listener;

    public AllLineAdapter(Context context) {
        this.context = context;
        lines = new ArrayList<>();
    }

    public void setLines(List<AirportLineBean> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_line_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final AirportLineBean line = lines.get(position);

        viewHolder.placeView.setText(line.lineDescribe);
        // status chooses the icon here and also blocks the tap below, so only rows whose status is
        // false report clicks.
        if (line.status) {
            viewHolder.zanImage.setImageResource(R.mipmap.c_zan_full);
        } else {
            viewHolder.zanImage.setImageResource(R.mipmap.c_zan_empty);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, or for a line whose status is true, the tap does nothing.
                if (listener != null && !line.status) {
                    listener.onClick(line.id);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns tap reporting off.
     */
    public void setOnItemClickListener(onItemClick listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView placeView;
        ImageView zanImage;

        public ViewHolder(View itemView) {
            super(itemView);

            placeView = itemView.findViewById(R.id.tv_place);
            zanImage = itemView.findViewById(R.id.img_zan);
        }
    }

    /**
     * Callback that receives the id of a tapped line whose status is false.
     */
    public interface onItemClick {
        void onClick(long id);
    }
}
