/*
 * Binds a flat list of IType rows for a detail screen into a RecyclerView, picking one of five row
 * layouts from each item's getIType value. getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on the same type numbers, and binding casts each item to the bean
 * class that matches its type. Adapter-wide state from the caller (isPaid, the creation time,
 * modelName and orderId) feeds the header and bottom rows instead of the beans. setItems swaps the
 * list, resets the divider tracking and redraws every row.
 */
package com.quanora.zhuanche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.AppConfig;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.utils.TimeUtil;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.AdapterBottomBean;
import com.quanora.zhuanche.entity.AdapterHeaderBean;
import com.quanora.zhuanche.entity.AdapterSubBottomBean;
import com.quanora.zhuanche.entity.AdapterSubtitleBean;
import com.quanora.zhuanche.entity.AdapterTitleBean;
import com.quanora.zhuanche.interfaces.IType;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate rows and to start the web page from the bottom row's button.
     */
    private Context context;
    /**
     * Held by reference after setItems, so a later change to the caller's list shows only after a
     * notify call.
     */
    private List<IType> items;

    /**
     * Captured once in the constructor, so the header shows the date the adapter was created, not
     * the date a row is bound.
     */
    private long createTime;

    /**
     * Fixed at construction; it only picks the label text of the bottom row.
     */
    private boolean isPaid;

    /**
     * Read when the button is tapped, not when the row is bound.
     */
    private String modelName;

    /**
     * The default 0 makes the button link use the bean's charging id instead of an order id.
     */
    private long orderId;

    /**
     * Position of the sub-bottom row that shows its divider. It is -1 until the first sub-bottom
     * row is bound, and setItems resets it to -1.
     */
    private int expandedPosition = -1;

    /**
     * Starts with an empty list so getItemCount returns 0 before setItems is called.
     */
    public DetailAdapter(Context context, boolean isPaid) {
        this.context = context;
        items = new ArrayList<>();

        this.isPaid = isPaid;

        createTime = System.currentTimeMillis();
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * No notify is needed because the click handler reads the current value on each tap.
     */
    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * The list must not be null, since getItemCount and getItemViewType call it directly.
     */
    public void setItems(List<IType> items) {
        this.items = items;
        expandedPosition = -1;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == 100000) {//头部

            return new HeaderHolder(inflater.inflate(R.layout.adapter_detail_item_header, parent, false));
        } else if (viewType == 100001) {//底部

            return new BottomHolder(inflater.inflate(R.layout.adapter_detail_item_bottom, parent, false));
        } else if (viewType == 100002) {//标题

            return new TitleHolder(inflater.inflate(R.layout.adapter_detail_item_title, parent, false));
        } else if (viewType == 100004) {

            return new SubBottomHolder(inflater.inflate(R.layout.adapter_detail_item_sub_bottom, parent, false));
        } else {

            return new SubtitleHolder(inflater.inflate(R.layout.adapter_detail_item_subtitle, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type unchanged, so bean type values must equal the numbers tested
        // in onCreateViewHolder.
        return items.get(position).getIType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Items are looked up by the holder's adapter position rather than the position argument.
        int pos = holder.getAdapterPosition();
        if (holder.getItemViewType() == 100000) {//头部
            HeaderHolder headerHolder = (HeaderHolder) holder;
            AdapterHeaderBean adapterHeaderBean = (AdapterHeaderBean) items.get(pos);

            // Formats createTime with the pattern yyyy-MM-dd; the bean supplies only the title
            // text.
            headerHolder.timeView.setText(TimeUtil.getTime("yyyy-MM-dd", createTime));
            headerHolder.titleView.setText(adapterHeaderBean.getModelName());
        } else if (holder.getItemViewType() == 100001) {//底部
            BottomHolder bottomHolder = (BottomHolder) holder;
            AdapterBottomBean bottomBean = (AdapterBottomBean) items.get(pos);

            bottomHolder.feeView.setText(isPaid ? "支付金额" : "预估费用");//是否支付金额
            bottomHolder.descView.setText(bottomBean.getDesc());//描述
            bottomHolder.prizeView.setText(bottomBean.getBudget());//金额

            // A fresh listener is set on each bind, replacing the one left on a recycled holder.
            bottomHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String pre;
                    // With no order id set the link is keyed by the bean's charging id, giving a
                    // query such as chargingId=<id>; any non-zero orderId wins over the bean.
                    if (orderId == 0) {
                        pre = "chargingId=" + bottomBean.getChargingId();
                    } else {
                        pre = "orderId=" + orderId;
                    }

                    // The id is appended as it is and modelName is URL-encoded; a modelName never
                    // set ends up as the text "null" in the URL.
                    String goodsUrl = AppConfig.h5Url +
                            "#/chargeDetails/standard?" + pre + "&appKey=" + AppConfig.APP_KEY
                            + "&modelName=" + Uri.encode(modelName);

                    // Opens the built URL in the shared web page screen, titled by the
                    // chargeDetails string resource.
                    WebActivity.goWebActivityByUrl(context, R.string.chargeDetails, goodsUrl);
                }
            });

        } else if (holder.getItemViewType() == 100002) {//标题
            TitleHolder titleHolder = (TitleHolder) holder;
            AdapterTitleBean titleBean = (AdapterTitleBean) items.get(pos);

            titleHolder.keyView.setText(titleBean.getKey());
            titleHolder.valueView.setText(titleBean.getValue());
        } else if (holder.getItemViewType() == 100004) {
            SubBottomHolder subBottomHolder = (SubBottomHolder) holder;
            AdapterSubBottomBean subBottomBean = (AdapterSubBottomBean) items.get(pos);

            // only the first sub-bottom item bound shows its line
            if (expandedPosition == pos||expandedPosition == -1) {
                subBottomHolder.lineView.setVisibility(View.VISIBLE);
                expandedPosition = pos;
            } else {
                subBottomHolder.lineView.setVisibility(View.GONE);
            }


            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, so the bean's color must be a valid colour value.
            subBottomHolder.keyView.setTextColor(Color.parseColor(subBottomBean.color));
            subBottomHolder.valueView.setTextColor(Color.parseColor(subBottomBean.color));

            // Sizes are in sp and derived from one bean value: size 16 gives a 13sp key and a 15sp
            // value.
            subBottomHolder.keyView.setTextSize(subBottomBean.size - 3);
            subBottomHolder.valueView.setTextSize(subBottomBean.size - 1);


            subBottomHolder.keyView.setText(subBottomBean.key);
            subBottomHolder.valueView.setText(subBottomBean.value);
        } else {
            SubtitleHolder subtitleHolder = (SubtitleHolder) holder;
            AdapterSubtitleBean subtitleBean = (AdapterSubtitleBean) items.get(pos);

            subtitleHolder.keyView.setText(subtitleBean.getKey());
            subtitleHolder.valueView.setText(subtitleBean.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView, timeView;

        public HeaderHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.adapter_detail_item_header_title);
            timeView = itemView.findViewById(R.id.adapter_detail_item_header_time);

        }
    }

    /**
     * The button is a TextView that only serves as the tap target for opening the web page.
     */
    class BottomHolder extends RecyclerView.ViewHolder {
        TextView feeView, prizeView, descView, button;

        public BottomHolder(View itemView) {
            super(itemView);

            feeView = itemView.findViewById(R.id.adapter_detail_item_bottom_fee);
            prizeView = itemView.findViewById(R.id.adapter_detail_item_bottom_prise);
            descView = itemView.findViewById(R.id.adapter_detail_item_bottom_desc);
            button = itemView.findViewById(R.id.adapter_detail_item_bottom_bt);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        TextView keyView, valueView;

        public TitleHolder(View itemView) {
            super(itemView);

            keyView = itemView.findViewById(R.id.adapter_detail_item_title_key);
            valueView = itemView.findViewById(R.id.adapter_detail_item_title_value);
        }
    }

    class SubtitleHolder extends RecyclerView.ViewHolder {
        TextView keyView, valueView;

        public SubtitleHolder(View itemView) {
            super(itemView);

            keyView = itemView.findViewById(R.id.adapter_detail_item_subtitle_key);
            valueView = itemView.findViewById(R.id.adapter_detail_item_subtitle_value);
        }
    }

    class SubBottomHolder extends RecyclerView.ViewHolder {
        TextView keyView, valueView;
        View lineView;

        public SubBottomHolder(View itemView) {
            super(itemView);

            keyView = itemView.findViewById(R.id.adapter_detail_item_sub_bottom_key);
            valueView = itemView.findViewById(R.id.adapter_detail_item_sub_bottom_value);
            lineView = itemView.findViewById(R.id.adapter_detail_item_sub_bottom_line);
        }
    }
}
