/*
 * Shows the seats of one run in a two-column grid filled by the getSeats call, and lets the user
 * toggle unsold seats in and out of a chosen list. initViews reads the run and type extras, wires
 * the adapter, the confirm button and the price line, and then starts the load. The adapter draws
 * a seat as checked while chosen holds it, so each toggle redraws the whole list and refreshes the
 * price. On confirm, the chosen seats, the run, the rounded total and the type go to
 * SeatOrderInfoActivity.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.SeatBean;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Seats of a run booked by seat (extras "queryLineListBean" and "type": carpool or country): the
 * free ones are picked by a tap, sold ones can't be; the chosen seats and their total price go on
 * to the order confirmation.
 */
public class SeatSelectActivity extends RxBaseActivity {

    private QueryLineListBean queryLine;
    private String type;
    /**
     * Seats picked by the user, in tap order. SeatBean does not override equals, so contains and
     * remove match by identity: a seat counts as chosen only while it is the very object the
     * adapter holds.
     */
    private final ArrayList<SeatBean> chosen = new ArrayList<>();
    private BaseQuickAdapter<SeatBean, BaseViewHolder> adapter;
    private TextView priceView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_seat_select;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initToolBar() {
        CusToolbar toolbar = findViewById(R.id.seatSelectCtb);
        toolbar.setTitle("选择座位").setLeftBack(v -> finish());
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        queryLine = (QueryLineListBean) getIntent().getSerializableExtra("queryLineListBean");
        type = getIntent().getStringExtra("type");
        priceView = findViewById(R.id.seatSelectTvPrice);
        Button confirm = findViewById(R.id.seatSelectBt);
        RecyclerView recyclerView = findViewById(R.id.seatSelectRv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new BaseQuickAdapter<SeatBean, BaseViewHolder>(R.layout.item_seat_select) {
            @Override
            protected void convert(BaseViewHolder helper, SeatBean item) {
                CheckedTextView seat = helper.getView(R.id.itemSeatSelectCtv);
                // A sold seat shows its sold label instead of a price and is disabled.
                // onSeatClicked still rejects sold seats on its own.
                seat.setText(item.getDescAndSeatInfo() + (item.sold ? " 已售" : " ¥" + item.price));
                seat.setEnabled(!item.sold);
                seat.setChecked(chosen.contains(item));
            }
        };
        // The position indexes the list last handed to setNewData.
        adapter.setOnItemClickListener((a, view, position) -> onSeatClicked(adapter.getData().get(position)));
        recyclerView.setAdapter(adapter);
        confirm.setOnClickListener(v -> onConfirm());
        // Before any seat is loaded this shows 0 seats and a total of 0.0, because total() over an
        // empty list is 0 / 100.0.
        showPrice();
        loadSeats();
    }

    private void loadSeats() {
        // Carpool runs are fetched by their time slot id; every other type is fetched by the run's
        // own id.
        long id = TextUtils.equals(type, "carpool") ? queryLine.timeSlotId : queryLine.id;
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getSeats(type, id)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<List<SeatBean>>(this, true, false, seats -> adapter.setNewData(seats))));
    }

    private void onSeatClicked(SeatBean seat) {
        if (seat.sold) {
            return;
        }
        // remove returns false when the seat was not chosen, so the seat is then added. A tap on a
        // chosen seat removes it and a tap on a free seat adds it.
        if (!chosen.remove(seat)) {
            chosen.add(seat);
        }
        // The whole list is redrawn because the checked state lives in chosen, not in the seat
        // items.
        adapter.notifyDataSetChanged();
        showPrice();
    }

    private double total() {
        double total = 0;
        for (SeatBean seat : chosen) total += seat.price;
        // Rounds to cents. For example, 0.1 + 0.2 gives 0.30000000000000004; times 100 that rounds
        // to 30, and 30 / 100.0 is 0.3.
        return Math.round(total * 100) / 100.0;
    }

    private void showPrice() {
        // Two chosen seats at 45.5 and 50 show 已选2座 ¥95.5.
        priceView.setText("已选" + chosen.size() + "座 ¥" + total());
    }

    private void onConfirm() {
        // With nothing chosen, a toast is shown and the screen stays put.
        if (chosen.isEmpty()) {
            ToastUtil.showMessage(this, "请选择座位");
            return;
        }
        Intent intent = new Intent(this, SeatOrderInfoActivity.class);
        intent.putExtra("data", new ArrayList<>(chosen));
        intent.putExtra("queryLineListBean", queryLine);
        // The receiving screen reads the total under the key "prise". It is the same rounded sum
        // the price line shows.
        intent.putExtra("prise", total());
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
