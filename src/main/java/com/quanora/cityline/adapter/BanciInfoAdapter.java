/*
 * Shows BanciInfo rows in a RecyclerView, each with an optional line title, two times, a price and
 * a seat count, styled either as open or greyed out. setItems replaces the list and records the
 * moment it arrived. onBindViewHolder derives each row's acceptTime from its day, hour and minute,
 * and compares it with that moment and with the row's status to pick the style. Taps go through
 * onItemClicked, which passes only status 1 rows to the listener set by setListener.
 */
package com.quanora.cityline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.BanciInfo;

import java.util.ArrayList;
import java.util.List;

public class BanciInfoAdapter extends RecyclerView.Adapter<BanciInfoAdapter.BanciInfoViewHolder> {

    /**
     * Starts empty so getItemCount works before setItems. setItems stores the caller's list object
     * itself, with no copy.
     */
    private List<BanciInfo> items = new ArrayList<>();

    /**
     * Wall-clock millis of the latest setItems call. Rows compare this value, not the bind time,
     * with their acceptLong, so a row keeps its style while scrolling until the list is replaced.
     */
    private long lastUpdateTime;
    /**
     * Used only by showUnavailable, to resolve the grey colour resource.
     */
    private Context context;

    private OnBanciItemClickListener itemClickListener;

    public void setListener(OnBanciItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public BanciInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stamping the time before notifyDataSetChanged makes every rebound row judge itself against
     * the new list's arrival time.
     */
    public void setItems(List<BanciInfo> items) {
        lastUpdateTime = System.currentTimeMillis();
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BanciInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cityline_banci_info, parent, false);
        return new BanciInfoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BanciInfoViewHolder holder, int position) {
        BanciInfo banciInfo = items.get(position);
        // Both branches set visibility because recycled holders keep whatever state their last row
        // left.
        if (banciInfo.showTitle) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(banciInfo.lineName);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // The listener is attached to every row; showUnavailable later turns clickable off, and
        // onItemClicked still filters by status.
        holder.rootView.setOnClickListener(v -> onItemClicked(banciInfo, v));

        holder.outTime.setText(banciInfo.hour);
        // The row's day and hour are joined and parsed as one minute-precision timestamp.
        long outLong = TimeUtil.parseTime("yyyy-MM-dd HH:mm", (banciInfo.day + " " + banciInfo.hour));
        // acceptLong lies minute minutes before outLong; for example, hour "08:30" with minute 20
        // gives 08:10.
        long acceptLong = outLong - banciInfo.minute * 60 * 1000;
        holder.acceptTime.setText(TimeUtil.getTime("HH:mm", acceptLong));
        holder.moneyText.setText(String.valueOf(banciInfo.ticket));
        holder.leftTicketText.setText("余票" + banciInfo.seats + "张");

        // A row is open only if the list arrived no later than its acceptLong and its status is 1.
        // Anything else is shown as not on sale.
        if (lastUpdateTime <= acceptLong && banciInfo.status == 1) {
            //余票为0
            if (banciInfo.seats == 0) {
                // A row that passes the time and status test but has zero seats is greyed out with
                // the ic_no_tickets image instead.
                showUnavailable(holder);
                holder.errImage.setImageResource(R.mipmap.ic_no_tickets);
            } else {
                // Every view that showUnavailable greys is reset here, since a recycled holder may
                // still carry the grey style.
                holder.acceptDot.setImageResource(R.drawable.cy_shape_hollow_circle_yellow);
                holder.outDot.setImageResource(R.drawable.cy_shape_hollow_circle_green);

                holder.acceptText.setTextColor(Color.parseColor("#EC8B00"));
                holder.outText.setTextColor(Color.parseColor("#079A55"));

                holder.acceptTime.setTextColor(Color.parseColor("#333333"));
                holder.outTime.setTextColor(Color.parseColor("#333333"));

                holder.unitText.setTextColor(Color.parseColor("#E15E68"));
                holder.moneyText.setTextColor(Color.parseColor("#E15E68"));

                holder.leftTicketText.setTextColor(Color.parseColor("#000000"));
                holder.errImage.setVisibility(View.GONE);
                // Runs after setOnClickListener, which itself makes a view clickable, so the final
                // state is the one this branch chooses.
                holder.rootView.setClickable(true);
            }

        } else {
            showUnavailable(holder);
            holder.errImage.setImageResource(R.mipmap.ic_not_saling);
        }
    }

    /**
     * A null listener or a status other than 1 makes the tap do nothing.
     */
    private void onItemClicked(BanciInfo banciInfo, View v) {
        if (itemClickListener != null && banciInfo.status == 1) {
            itemClickListener.onItemClick(banciInfo);
        }
    }

    /**
     * Greys every styled view and shows errImage, but leaves the image choice to the caller, which
     * sets it right after. Setting clickable to false must come after setOnClickListener in
     * onBindViewHolder, or the listener call would turn clicking back on.
     */
    private void showUnavailable(@NonNull BanciInfoViewHolder holder) {
        holder.acceptDot.setImageResource(R.drawable.cy_shape_hollow_circle_gray);
        holder.outDot.setImageResource(R.drawable.cy_shape_hollow_circle_gray);

        holder.acceptText.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
        holder.outText.setTextColor(ContextCompat.getColor(context, R.color.colorSub));

        holder.acceptTime.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
        holder.outTime.setTextColor(ContextCompat.getColor(context, R.color.colorSub));

        holder.unitText.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
        holder.moneyText.setTextColor(ContextCompat.getColor(context, R.color.colorSub));

        holder.leftTicketText.setTextColor(ContextCompat.getColor(context, R.color.colorSub));

        holder.errImage.setVisibility(View.VISIBLE);
        holder.rootView.setClickable(false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each row view once per inflated layout. rootView is the whole row and carries the
     * click listener and the clickable state.
     */
    class BanciInfoViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView titleText;

        ImageView acceptDot;
        ImageView outDot;
        TextView acceptText;
        TextView outText;
        TextView acceptTime;
        TextView outTime;
        TextView unitText;
        TextView moneyText;
        TextView leftTicketText;
        ImageView errImage;

        public BanciInfoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.title);
            acceptDot = itemView.findViewById(R.id.accept_dot);
            outDot = itemView.findViewById(R.id.out_dot);

            acceptText = itemView.findViewById(R.id.accept_txt);
            outText = itemView.findViewById(R.id.out_txt);

            acceptTime = itemView.findViewById(R.id.accept_time);
            outTime = itemView.findViewById(R.id.out_time);

            unitText = itemView.findViewById(R.id.unit);
            moneyText = itemView.findViewById(R.id.money);
            leftTicketText = itemView.findViewById(R.id.left_ticket);

            errImage = itemView.findViewById(R.id.err_img);
        }
    }

}
