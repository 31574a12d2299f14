/*
 * Shows a user's feedback entries, one row per item. Each row shows a title mapped from the
 * service type code, the content, the created time, the order number and a status label, plus a
 * dot when isRead is 1. Only the first row gets a 10dp top margin. Tapping a row opens
 * FeedBackDetailActivity with the item's id. setFeedBacks replaces the list and redraws every row.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.activity.FeedBackDetailActivity;
import com.evterel.personal.entity.FeedBackItem;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListAdapter extends RecyclerView.Adapter<FeedBackListAdapter.ViewHolder> {

    private Context context;
    private List<FeedBackItem> feedBacks;

    public FeedBackListAdapter(Context context) {
        this.context = context;
        this.feedBacks = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feed_back_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The item is looked up by the holder's adapter position, while the margin test below uses
        // the bound position i.
        int adapterPosition = viewHolder.getAdapterPosition();

        FeedBackItem feedBackItem = feedBacks.get(adapterPosition);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedBackDetailActivity.class);
                intent.putExtra("id", feedBackItem.id);
                context.startActivity(intent);
            }
        });
        // The cast requires layoutLl to be the item's root view. The margin is set on every bind,
        // 10dp for row 0 and 0 otherwise, so a reused holder does not keep the first row's gap.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.layoutLl.getLayoutParams();
        lp.topMargin = DensityUtil.dp2px(context, i == 0 ? 10 : 0);
        viewHolder.layoutLl.setLayoutParams(lp);
        // The special label is hidden for every row.
        viewHolder.specialTv.setVisibility(View.GONE);
        // A null serviceType shows 未知类型, like any unlisted value.
        switch (feedBackItem.serviceType == null ? "" : feedBackItem.serviceType) {
            case "cityline":
                viewHolder.titleTv.setText("城际专线");
                break;
            case "carpool":
                viewHolder.titleTv.setText("定制拼车");
                break;
            case "taxi":
                viewHolder.titleTv.setText("出租车");
                break;
            case "chartered":
                viewHolder.titleTv.setText("定制包车");
                break;
            case "country":
                viewHolder.titleTv.setText("客运班车");
                break;
            case "special":
                viewHolder.titleTv.setText("专车");
                break;
            default:
                viewHolder.titleTv.setText("未知类型");
        }
        viewHolder.contentTv.setText(feedBackItem.content);
        // created is in seconds, so it is multiplied by 1000 before formatting.
        viewHolder.timeTv.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", feedBackItem.created * 1000L));
        viewHolder.orderIdTv.setText(feedBackItem.orderNo);
        // Status 1 reads 处理中 in yellow; any other value reads 已处理 in the description colour.
        viewHolder.statusTv.setText(feedBackItem.status == 1 ? "处理中" : "已处理");
        viewHolder.statusTv.setTextColor(ContextCompat.getColor(context, feedBackItem.status == 1 ? R.color.colorYellow : R.color.colorDesc));
        // The dot is shown only when isRead is exactly 1 and hidden for every other value.
        if (feedBackItem.isRead == 1) {
            viewHolder.dotImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dotImg.setVisibility(View.GONE);
        }
    }

    /**
     * The given list replaces the current one as is, and every row is redrawn.
     */
    public void setFeedBacks(List<FeedBackItem> feedBacks) {
        this.feedBacks = feedBacks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return feedBacks.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutLl;
        TextView specialTv;
        ImageView dotImg;
        TextView timeTv;
        ImageView arrowImg;
        TextView titleTv;
        TextView statusTv;
        TextView orderIdTv;
        TextView contentTv;

        public ViewHolder(@NonNull View view) {
            super(view);
            layoutLl = view.findViewById(R.id.itemFeedBackListLl);
            specialTv = view.findViewById(R.id.itemFeedBackListTvSpecial);
            dotImg = view.findViewById(R.id.itemFeedBackListIvDot);
            arrowImg = view.findViewById(R.id.itemFeedBackListIvArrow);
            titleTv = view.findViewById(R.id.itemFeedBackListTvTitle);
            statusTv = view.findViewById(R.id.itemFeedBackListTvStatus);
            orderIdTv = view.findViewById(R.id.itemFeedBackListTvOrderId);
            contentTv = view.findViewById(R.id.itemFeedBackListTvContent);
            timeTv = view.findViewById(R.id.itemFeedBackListTvTime);
        }
    }
}
