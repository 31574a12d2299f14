/*
 * Binds a list of QueryLineListBean results into two row layouts chosen by each bean's model
 * field: model 2 gets a seat-mode row, any other value a standard bus row. setData stamps the
 * current time and swaps the list, and every bind compares that stamp with a per-trip sale cutoff
 * to decide whether the row is stopped, sold out or bookable. updateItemState applies the enabled
 * or disabled look and clickability to either holder type, and taps are forwarded to the
 * OnItemClickListener.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QueryBusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Always renders two decimals, so a ticket of 12.5 shows as 12.50.
     */
    private final DecimalFormat priceFormat;
    private Context context;
    private List<QueryLineListBean> lines;
    private String endStationName;
    private String startStationName;
    /**
     * Milliseconds when setData last ran; sale cutoffs are judged against this moment rather than
     * the time a row is bound, so rows keep their state while scrolling until new data arrives.
     */
    private long lastUpdateTime;

    private OnItemClickListener listener;

    public QueryBusAdapter(Context context, String inputStartStation, String inputEndStation) {
        this.context = context;
        lines = new ArrayList<>();
        priceFormat = new DecimalFormat("0.00");
        startStationName = inputStartStation;
        endStationName = inputEndStation;

    }

    /**
     * Keeps the given list by reference and rebinds every row; passing null would make
     * getItemCount throw, so pass an empty list instead.
     */
    public void setData(List<QueryLineListBean> lines) {
        lastUpdateTime = System.currentTimeMillis();
        this.lines = lines;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The model value doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // both key on the value 2.
        return lines.get(position).model;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_query_bus_seat_mode, parent, false);
            return new SeatModeViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_query_bus_item, parent, false);
            return new BusItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QueryLineListBean data = lines.get(position);
        // The holder class is picked from the same view type that chose the layout, so the casts
        // in both branches match.
        if (getItemViewType(position) == 2) {
            SeatModeViewHolder viewHolder = (SeatModeViewHolder) holder;
            viewHolder.pickTimeText.setVisibility(View.GONE);
            // The listener is attached before updateItemState runs because setOnClickListener
            // makes the view clickable again; the later setClickable(false) is what blocks taps on
            // disabled rows.
            viewHolder.itemView.setOnClickListener((View v) -> {
                onItemClick(data, v);
            });
            // Only the first row carries the header with the boarding and alighting station names.
            if (position == 0) {
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.titleText.setText("上车点:" + startStationName + " 下车点:" + endStationName);
            } else {
                viewHolder.titleText.setVisibility(View.GONE);
            }
            viewHolder.startTimeText.setText(TimeUtil.getTime("HH:mm", data.departureTime * 1000L));
            // seatType 1 means a 5-seat car and any other value a 7-seat car, e.g. seats 3 with
            // seatType 2 reads as 3 remaining of a 7-seater.
            viewHolder.seatsText.setText("余" + data.seats + "/" + (data.seatType == 1 ? "5座" : "7座"));
            viewHolder.priceText.setText("￥" + priceFormat.format(data.ticket));
            // A struck-through list price shows only when markingTicket is not 2 and markingPrice
            // is non-empty; the strike flag stays on a recycled view, but that view is hidden
            // whenever no marking price applies.
            if (data.markingTicket == 2 || TextUtils.isEmpty(data.markingPrice)) {
                viewHolder.priceStrokeText.setVisibility(View.GONE);
            } else {
                viewHolder.priceStrokeText.setVisibility(View.VISIBLE);
                viewHolder.priceStrokeText.setText("￥" + data.markingPrice);
                viewHolder.priceStrokeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The cutoff is (time + (waitTime - stopSaleMinute) * 60) seconds turned into
            // milliseconds, e.g. time 1000, waitTime 30, stopSaleMinute 10 gives (1000 + 1200) *
            // 1000 = 2200000 ms. Past that moment, or with status 10, the row is stopped;
            // otherwise restrict 1 stays bookable whatever the seat count, and only after that
            // does zero seats mark it sold out.
            if (lastUpdateTime >= (data.time + (data.waitTime - data.stopSaleMinute) * 60) * 1000L || data.status == 10) {
                viewHolder.statusIcon.setImageResource(R.mipmap.c_stop_sale);
                updateItemState(viewHolder, false);
            } else if (data.restrict == 1) {
                updateItemState(viewHolder, true);
            } else if (data.seats == 0) {
                viewHolder.statusIcon.setImageResource(R.mipmap.c_no_ticket);
                updateItemState(viewHolder, false);
            } else {
                updateItemState(viewHolder, true);
            }
        } else {
            BusItemViewHolder viewHolder = (BusItemViewHolder) holder;
            if (position == 0) {
                viewHolder.topLayout.setVisibility(View.VISIBLE);
                viewHolder.titleText.setText("上车点:" + startStationName + " 下车点:" + endStationName);
            } else {
                viewHolder.topLayout.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener((View v) -> {
                dispatchItemClick(data, v);
            });

            if (data.markingTicket == 2 || TextUtils.isEmpty(data.markingPrice)) {
                // INVISIBLE keeps the marked price's space in the layout, unlike the seat row,
                // which uses GONE.
                viewHolder.markPriceText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.markPriceText.setVisibility(View.VISIBLE);
                viewHolder.markPriceText.setText(data.markingPrice);
                viewHolder.markPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }


            // Same cutoff and precedence as the seat row, but here the ticket text changes too: 0
            // tickets when stopped, a plenty-of-tickets label when restrict is 1, else the seat
            // count.
            if (lastUpdateTime >= (data.time + (data.waitTime - data.stopSaleMinute) * 60) * 1000L || data.status == 10) {
                viewHolder.ticketText.setText("0张");
                viewHolder.statusIcon.setImageResource(R.mipmap.c_stop_sale);
                updateItemState(viewHolder, false);
            } else if (data.restrict == 1) {
                viewHolder.ticketText.setText("余票充足");
                updateItemState(viewHolder, true);
            } else {
                viewHolder.ticketText.setText(data.seats + "张");
                if (data.seats == 0) {
                    viewHolder.statusIcon.setImageResource(R.mipmap.c_no_ticket);
                    updateItemState(viewHolder, false);
                } else {
                    updateItemState(viewHolder, true);
                }
            }

            viewHolder.priceText.setText("￥" + priceFormat.format(data.ticket));
            // The time shown is the sale cutoff computed above, not the raw time field.
            viewHolder.timeText.setText(TimeUtil.getTime("HH:mm", (data.time + (data.waitTime - data.stopSaleMinute) * 60) * 1000L));
        }
    }

    /**
     * Passes the row's bean to the listener and drops the tap when no listener is set;
     * dispatchItemClick below does the same for bus rows.
     */
    private void onItemClick(QueryLineListBean data, View v) {
        if (listener != null) {
            listener.onClick(data);
        }
    }

    private void dispatchItemClick(QueryLineListBean data, View v) {
        if (listener != null) {
            listener.onClick(data);
        }
    }

    /**
     * true enables the row: clickable, status icon hidden and coloured text. false disables it
     * with muted colours and shows the status icon, whose image the caller must set first. The
     * holder's class decides which text views are recoloured.
     */
    private void updateItemState(RecyclerView.ViewHolder holder, boolean state) {
        holder.itemView.setClickable(state);
        if (holder instanceof BusItemViewHolder) {
            BusItemViewHolder viewHolder = (BusItemViewHolder) holder;
            viewHolder.statusIcon.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
            viewHolder.ticketText.setTextColor(ContextCompat.getColor(context, state ? R.color.colorGreen : R.color.colorDesc));
            viewHolder.timeText.setTextColor(ContextCompat.getColor(context, state ? R.color.colorGreen : R.color.colorDesc));
            viewHolder.priceText.setTextColor(ContextCompat.getColor(context, state ? R.color.colorRed : R.color.colorDesc));
            viewHolder.markPriceText.setTextColor(ContextCompat.getColor(context, state ? R.color.colorSub : R.color.colorDesc));
        } else {
            SeatModeViewHolder viewHolder = (SeatModeViewHolder) holder;
            viewHolder.statusIcon.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
            viewHolder.descText.setTextColor(ContextCompat.getColor(context, state ? R.color.colorBlack : R.color.colorSub));
            viewHolder.startTimeText.setTextColor(ContextCompat.getColor(context, state ? R.color.colorBlack : R.color.colorSub));
            viewHolder.seatsText.setTextColor(ContextCompat.getColor(context, state ? R.color.colorBlackLight : R.color.colorSub));
            viewHolder.priceText.setTextColor(ContextCompat.getColor(context, state ? R.color.colorRed : R.color.colorSub));

        }

    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * Receives the bean of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(QueryLineListBean data);
    }

    /**
     * Holder for the standard bus row; topLayout wraps the header that is shown on the first row
     * only.
     */
    class BusItemViewHolder extends RecyclerView.ViewHolder {

        FrameLayout topLayout;
        TextView titleText;
        TextView ticketText;
        TextView timeText;
        TextView priceText;
        TextView markPriceText;
        ImageView statusIcon;

        public BusItemViewHolder(View view) {
            super(view);
            markPriceText = view.findViewById(R.id.query_bus_item_tv_mark_prise);
            statusIcon = view.findViewById(R.id.query_bus_item_iv_status);
            topLayout = view.findViewById(R.id.query_bus_item_fl_top);
            titleText = view.findViewById(R.id.query_bus_item_tv_title);
            timeText = view.findViewById(R.id.query_bus_item_tv_time);
            ticketText = view.findViewById(R.id.query_bus_item_tv_ticket);
            priceText = view.findViewById(R.id.query_bus_item_tv_prise);
        }

    }

    /**
     * Holder for the seat-mode row; pickTimeText is hidden on every bind.
     */
    class SeatModeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentLayout;
        TextView titleText;
        TextView descText;
        ImageView statusIcon;
        LinearLayout seatLayout;
        TextView startTimeText;
        TextView seatsText;
        TextView priceText;
        TextView priceStrokeText;
        TextView pickTimeText;

        public SeatModeViewHolder(View view) {
            super(view);
            statusIcon = view.findViewById(R.id.itemQueryBusSeatModeIvStatus);
            descText = view.findViewById(R.id.itemQueryBusSeatModeTvDesc);
            titleText = view.findViewById(R.id.itemQueryBusSeatModeTvTitle);
            contentLayout = view.findViewById(R.id.itemQueryBusSeatModeRlContent);
            seatLayout = view.findViewById(R.id.itemQueryBusSeatModeLl);
            startTimeText = view.findViewById(R.id.itemQueryBusSeatModeTvStartTime);
            pickTimeText = view.findViewById(R.id.itemQueryBusSeatModeTvPickTime);
            priceText = view.findViewById(R.id.itemQueryBusSeatModeTvPrise);
            priceStrokeText = view.findViewById(R.id.itemQueryBusSeatModeTvPriseStroke);
            seatsText = view.findViewById(R.id.itemQueryBusSeatModeTvSeats);
        }
    }
}
