/*
 * Lists runs (QueryLineListBean) as three row kinds chosen by each bean's model value: -1 is a
 * footer with a call-service text, 2 is a seat-mode row, and any other value is a regular run row.
 * getItemViewType reads model, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back by the same values, so all three must stay in step. Every
 * clickable area reports to one OnBanciItemClickListener with the view and the bean, or with null
 * for the footer. Regular rows also decide their click handling from the remaining tickets and
 * from stopTime compared with the current clock.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.pinche.R;

import java.util.ArrayList;
import java.util.List;

public class BanciInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private List<QueryLineListBean> items = new ArrayList<>();

    private OnBanciItemClickListener listener;

    public void setListener(OnBanciItemClickListener listener) {
        this.listener = listener;
    }

    public BanciInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * The adapter adds no footer of its own: the caller must put a bean with model -1 into this
     * list wherever the footer should appear.
     */
    public void setItems(List<QueryLineListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // These values must match the model tests in onBindViewHolder; any other value, such as 0
        // or 1, falls through to the regular run layout.
        if (viewType == -1) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_pinche_banci_info_footer, parent, false));
        } else if (viewType == 2) {
            return new SeatModeViewHolder(inflater.inflate(R.layout.item_pinche_banci_info_seat_mode, parent, false));
        } else {
            return new BanciViewHolder(inflater.inflate(R.layout.item_pinche_banci_info, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // Read for every row, the footer included, because the footer is itself an entry in items;
        // its fields go unused there.
        QueryLineListBean queryLineListBean = items.get(i);

        if (getItemViewType(i) == -1) {//footer
            FooterViewHolder viewHolder = (FooterViewHolder) holder;

            // onFooterClick passes a null bean, which is how the listener tells the footer apart
            // from a run.
            viewHolder.callServerView.setOnClickListener(this::onFooterClick);

        } else if (getItemViewType(i) == 2) {//座位
            SeatModeViewHolder viewHolder = (SeatModeViewHolder) holder;

            // showTitle decides per row whether the line name heading appears; the GONE branch is
            // needed because a recycled holder may still show a heading from an earlier row.
            if (queryLineListBean.showTitle) {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(queryLineListBean.lineName);
            } else {
                viewHolder.titleView.setVisibility(View.GONE);
            }

            viewHolder.priceView.setText("￥" + queryLineListBean.price);

            viewHolder.contentLayout.setOnClickListener(v -> onSeatModeClick(queryLineListBean, v));

            //营销价
            if (queryLineListBean.markingTicket != 2 && !TextUtils.isEmpty(queryLineListBean.markingPrice)) {
                // The struck-through marking price shows only when markingTicket is not 2 and
                // markingPrice is non-empty; for example, markingTicket 1 with markingPrice "99"
                // shows 99 crossed out.
                viewHolder.priceStrokeView.setVisibility(View.VISIBLE);
                viewHolder.priceStrokeView.setText(queryLineListBean.markingPrice);
                viewHolder.priceStrokeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.priceStrokeView.setVisibility(View.GONE);
            }

            viewHolder.startTimeView.setText(queryLineListBean.timeSlot);

            // seatType 1 reads as five seats and any other value as seven; for example, seats 3
            // with seatType 2 gives 余3/7座.
            viewHolder.seatsView.setText("余" + queryLineListBean.seats + "/" + (queryLineListBean.seatType == 1 ? "5座" : "7座"));

        } else {
            BanciViewHolder viewHolder = (BanciViewHolder) holder;

            if (queryLineListBean.showTitle) {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(queryLineListBean.lineName);
            } else {
                viewHolder.titleView.setVisibility(View.GONE);
            }

            viewHolder.priceView.setText("¥" + queryLineListBean.price);

            // Both times are formatted with the HH:mm pattern and joined with a dash, for example
            // 08:30 - 10:00.
            String time = TimeUtil.getTime("HH:mm", queryLineListBean.startTime) + " - " + TimeUtil.getTime("HH:mm", queryLineListBean.endTime);
            viewHolder.timeView.setText(time);

            //营销价
            if (queryLineListBean.markingTicket != 2 && !TextUtils.isEmpty(queryLineListBean.markingPrice)) {
                viewHolder.priceStrokeView.setVisibility(View.VISIBLE);
                viewHolder.priceStrokeView.setText(queryLineListBean.markingPrice);
                viewHolder.priceStrokeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.priceStrokeView.setVisibility(View.GONE);
            }

            // tickets -1 is shown as plenty left and 0 as sold out with no click handler; any
            // other count is shown as that number of tickets left.
            if (queryLineListBean.tickets == -1) {
                viewHolder.remainView.setText("余票：充足");
                viewHolder.soldOutIcon.setVisibility(View.GONE);
                viewHolder.rootView.setOnClickListener(v -> onSufficientClick(queryLineListBean, v));
            } else if (queryLineListBean.tickets == 0) {
                viewHolder.remainView.setText("余票：0张");
                viewHolder.soldOutIcon.setVisibility(View.VISIBLE);
                // Clearing the handler matters because a recycled holder would otherwise keep the
                // handler from an earlier row that still had tickets.
                viewHolder.rootView.setOnClickListener(null);
            } else {
                viewHolder.remainView.setText("余票：" + queryLineListBean.tickets + "张");
                viewHolder.soldOutIcon.setVisibility(View.GONE);
                viewHolder.rootView.setOnClickListener(v -> onTicketClick(queryLineListBean, v));
            }

            // stopTime is in seconds and is scaled to milliseconds before it is compared with the
            // clock; for example, 1700000000 becomes 1700000000000. This check runs after the
            // ticket branch, so it overrides that branch's clickability and icons.
            if (queryLineListBean.stopTime * 1000L > System.currentTimeMillis()) {
                viewHolder.rootView.setClickable(true);
                viewHolder.timeView.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                viewHolder.priceView.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                viewHolder.stopSaleIcon.setVisibility(View.GONE);
            } else {
                // Past the cutoff the stop-sale icon replaces the sold-out one, even for a row
                // with 0 tickets.
                viewHolder.soldOutIcon.setVisibility(View.GONE);
                viewHolder.stopSaleIcon.setVisibility(View.VISIBLE);
                viewHolder.timeView.setTextColor(ContextCompat.getColor(context, R.color.colorDesc));
                viewHolder.priceView.setTextColor(ContextCompat.getColor(context, R.color.colorDesc));
                // Must come after setOnClickListener above, because View.setOnClickListener makes
                // the view clickable again.
                viewHolder.rootView.setClickable(false);
            }
        }
    }

    private void onFooterClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, null);
        }
    }

    /**
     * Seat-mode, plenty-left and counted-ticket rows all pass the bound bean, and each handler
     * checks the listener only when the click happens.
     */
    private void onSeatModeClick(QueryLineListBean queryLineListBean, View v) {
        if (listener != null) {
            listener.onItemClick(v, queryLineListBean);
        }
    }

    private void onSufficientClick(QueryLineListBean queryLineListBean, View v) {
        if (listener != null) {
            listener.onItemClick(v, queryLineListBean);
        }
    }

    private void onTicketClick(QueryLineListBean queryLineListBean, View v) {
        if (listener != null) {
            listener.onItemClick(v, queryLineListBean);
        }
    }

    /**
     * Uses the bean's model directly as the view type, which both onCreateViewHolder and
     * onBindViewHolder test.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).model;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * rootView is the whole row, and it alone takes the click for a regular run.
     */
    class BanciViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView stopSaleIcon;
        TextView titleView;
        TextView timeView;
        TextView priceView;
        TextView priceStrokeView;
        TextView remainView;
        ImageView soldOutIcon;

        public BanciViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            stopSaleIcon = itemView.findViewById(R.id.itemPincheBanciInfoFooterIvStopSale);
            titleView = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvTitle);
            timeView = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvTime);
            priceView = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvPrice);
            priceStrokeView = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvPriceStroke);
            remainView = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvRemain);
            soldOutIcon = itemView.findViewById(R.id.itemPincheBanciInfoFooterIvSoldOut);
        }
    }

    /**
     * In a seat-mode row only contentLayout takes clicks, not the whole item view.
     */
    class SeatModeViewHolder extends RecyclerView.ViewHolder {

        private TextView descView;
        private TextView titleView;
        private RelativeLayout contentLayout;
        private TextView startTimeView;
        private TextView pickTimeView;
        private TextView priceView;
        private TextView priceStrokeView;
        private TextView seatsView;

        public SeatModeViewHolder(View itemView) {
            super(itemView);

            descView = itemView.findViewById(R.id.itemBanciInfoSeatModeTvDesc);
            titleView = itemView.findViewById(R.id.itemBanciInfoSeatModeTvTitle);
            contentLayout = itemView.findViewById(R.id.itemBanciInfoSeatModeRlContent);
            startTimeView = itemView.findViewById(R.id.itemBanciInfoSeatModeTvStartTime);
            pickTimeView = itemView.findViewById(R.id.itemBanciInfoSeatModeTvPickTime);
            priceView = itemView.findViewById(R.id.itemBanciInfoSeatModeTvPrise);
            priceStrokeView = itemView.findViewById(R.id.itemBanciInfoSeatModeTvPriseStroke);
            seatsView = itemView.findViewById(R.id.itemBanciInfoSeatModeTvSeats);
        }
    }

    /**
     * In the footer only the call-service text takes clicks.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView callServerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            callServerView = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvCallServer);
        }
    }


}
