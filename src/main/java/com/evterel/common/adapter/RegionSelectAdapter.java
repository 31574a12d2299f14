/*
 * Lists regions for selection in a RecyclerView with one header row and lettered city rows. A row
 * whose cityFirstPinyin is "↑" is the header, which shows the current city, up to three history
 * entries and a retry control; every other row is a city item. A city row shows its letter only
 * when it is the first row with that letter, found by a linear search. Item taps and history taps
 * both go to one OnItemClickListener. Set the listener before rows are bound, because item rows
 * get a click handler only when it is present at bind time.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.entity.RegionItem;
import com.evterel.component.utils.EmUtil;

import java.util.ArrayList;
import java.util.List;

public class RegionSelectAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * headerType as an item.
     */
    private final int headerType = 0x02;
    private final int itemType = 0x04;

    private List<RegionItem> regionItems;
    private Context context;
    private OnItemClickListener itemClickListener;

    public RegionSelectAdapter(Context context) {
        regionItems = new ArrayList<>();
        this.context = context;
    }

    public void setRegionItems(List<RegionItem> list) {
        // The list is held by reference and may mix the header with items; the header rule depends
        // only on the marker value, not on the position.
        this.regionItems = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == headerType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_region_select_header, viewGroup, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_region_select, viewGroup, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.equals accepts null, so rows without a letter are items.
        if (TextUtils.equals(regionItems.get(position).cityFirstPinyin, "↑")) {
            return headerType;
        } else {
            return itemType;
        }
    }

    /**
     * History taps pass a null RegionItem. The listener can read the chosen entry from the view's
     * tag, which the bind sets to the history object.
     */
    private void setHistoryClick(TextView tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, null);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        RegionItem regionItem = regionItems.get(i);
        if (getItemViewType(i) == headerType) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.currentTv.setText(regionItem.city);
            // History views appear only for a non-empty list. The first slot is filled whenever
            // they show, while the second and third slots are hidden when the list has fewer than
            // two or three entries. Entries past the third are not shown.
            if (regionItem.simpleCompanyAreaVoList != null &&
                    !regionItem.simpleCompanyAreaVoList.isEmpty()) {
                headerViewHolder.historyTag.setVisibility(View.VISIBLE);
                headerViewHolder.historyScroll.setVisibility(View.VISIBLE);
                if (regionItem.simpleCompanyAreaVoList.size() > 0) {
                    // Each label joins the entry's city and area with a hyphen.
                    headerViewHolder.firstHistory.setText(regionItem.simpleCompanyAreaVoList.get(0).city
                            + "-" + regionItem.simpleCompanyAreaVoList.get(0).area);
                    headerViewHolder.firstHistory.setTag(regionItem.simpleCompanyAreaVoList.get(0));
                    setHistoryClick(headerViewHolder.firstHistory);
                }
                if (regionItem.simpleCompanyAreaVoList.size() > 1) {
                    headerViewHolder.secondHistory.setText(regionItem.simpleCompanyAreaVoList.get(1).city
                            + "-" + regionItem.simpleCompanyAreaVoList.get(1).area);
                    headerViewHolder.secondHistory.setTag(regionItem.simpleCompanyAreaVoList.get(1));
                    setHistoryClick(headerViewHolder.secondHistory);
                    headerViewHolder.secondHistory.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.secondHistory.setVisibility(View.GONE);
                }
                if (regionItem.simpleCompanyAreaVoList.size() > 2) {
                    headerViewHolder.thirdHistory.setText(regionItem.simpleCompanyAreaVoList.get(2).city
                            + "-" + regionItem.simpleCompanyAreaVoList.get(2).area);
                    headerViewHolder.thirdHistory.setTag(regionItem.simpleCompanyAreaVoList.get(2));
                    setHistoryClick(headerViewHolder.thirdHistory);
                    headerViewHolder.thirdHistory.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.thirdHistory.setVisibility(View.GONE);
                }
            } else {
                headerViewHolder.historyTag.setVisibility(View.GONE);
                headerViewHolder.historyScroll.setVisibility(View.GONE);
            }
            headerViewHolder.retryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry overwrites the header's city with the last known location as
                    // city-district and redraws the whole list.
                    regionItem.city = EmUtil.getLastLoc().city + "-" + EmUtil.getLastLoc().district;
                    notifyDataSetChanged();
                }
            });
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            int position = itemViewHolder.getAdapterPosition();
            // A letter tag shows only on the first row with that letter. For rows [↑, A, A, B],
            // rows 1 and 3 show A and B and row 2 hides its tag; each bind scans the list from the
            // start.
            if (position == indexOfPinyin(getPinyinAt(position))) {
                itemViewHolder.tagTv.setVisibility(View.VISIBLE);
                itemViewHolder.tagTv.setText(regionItem.cityFirstPinyin);
            } else {
                itemViewHolder.tagTv.setVisibility(View.GONE);
            }
            // The handler is attached only when a listener exists at bind time; it then sends the
            // row view and its RegionItem.
            if (itemClickListener != null) {
                itemViewHolder.itemView.setOnClickListener(v ->
                        dispatchItemClick(itemViewHolder, regionItem, v));
            }
            itemViewHolder.nameTv.setText(regionItem.city);
        }
    }


    private void dispatchItemClick(ItemViewHolder itemViewHolder, RegionItem regionItem, View v) {
        itemClickListener.onItemClick(itemViewHolder.itemView, regionItem);
    }

    @Override
    public int getItemCount() {
        return regionItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RegionItem regionItem);
    }

    private String getPinyinAt(int position) {
        return regionItems.get(position).cityFirstPinyin;
    }

    /**
     * Returns the first index whose cityFirstPinyin equals the argument, or -1 when none does; a
     * null argument matches a null letter.
     */
    public int indexOfPinyin(String pinyin) {
        for (int index = 0; index < getItemCount(); index++) {
            if (TextUtils.equals(pinyin, regionItems.get(index).cityFirstPinyin)) {
                return index;
            }
        }
        return -1;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tagTv;
        TextView nameTv;

        ItemViewHolder(View view) {
            super(view);
            tagTv = view.findViewById(R.id.tag_tv);
            nameTv = view.findViewById(R.id.name_tv);
        }
    }

    /**
     * Holds the header row's views; the three history text views are fixed slots for the first
     * three history entries.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView historyTag;

        TextView retryTv;

        TextView currentTv;

        HorizontalScrollView historyScroll;
        TextView firstHistory;
        TextView secondHistory;
        TextView thirdHistory;

        HeaderViewHolder(View view) {
            super(view);
            retryTv = view.findViewById(R.id.retry_tv);
            historyTag = view.findViewById(R.id.history_tag);
            currentTv = view.findViewById(R.id.current_tv);
            historyScroll = view.findViewById(R.id.history_sv);
            firstHistory = view.findViewById(R.id.history_tv_first);
            secondHistory = view.findViewById(R.id.history_tv_second);
            thirdHistory = view.findViewById(R.id.history_tv_third);
        }
    }
}
