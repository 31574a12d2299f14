package com.evterel.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.R;
import com.evterel.common.entity.PassengerBean;
import com.evterel.component.widget.SwipeMenuLayout;

/**
 * The riders of a seat order, by name and phone. In mode 2 (the riders being chosen) a row
 * swipes open to a delete button; in mode 1 (an order's riders) the rows only show.
 */
public class PassengerAdapter extends BaseQuickAdapter<PassengerBean, BaseViewHolder> {

    private final int mode;

    public PassengerAdapter(int mode) {
        super(R.layout.item_passenger_select_content);
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, PassengerBean item) {
        helper.setText(R.id.itemPassengerSelectContentTvName, item.name)
                .setText(R.id.itemPassengerSelectContentTvPhone, item.phone);
        SwipeMenuLayout menu = helper.getView(R.id.itemPassengerSelectContentSml);
        menu.setSwipeEnable(mode == 2);
        if (mode == 2) {
            helper.addOnClickListener(R.id.itemPassengerSelectContentTvDelete);
        }
    }
}
