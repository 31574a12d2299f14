/*
 * Lets the passenger pick riders for the seats being booked. The ids of picked riders live in
 * chosenIds, which starts from the chooseList extra. The rider list comes from the server when the
 * screen opens and again after each successful add. Each tap toggles one id, up to the seat count,
 * and the rows redraw their checks from chosenIds. Confirm returns those loaded riders whose ids
 * are picked.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.PassengerBean;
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
 * The riders kept with the passenger's account, one to pick per seat (extras "data", the seats,
 * and "chooseList", the riders already picked); a new rider is added by name and phone. Confirm
 * answers result code 17 with the picked riders under "data".
 */
public class PassengerSelectActivity extends RxBaseActivity {

    /**
     * Read from the "data" extra. Only its size is used here, as the upper limit on how many
     * riders can be picked.
     */
    private ArrayList<SeatBean> seats;
    /**
     * Holds ids rather than objects, so a pick survives a reload that brings new PassengerBean
     * objects for the same riders.
     */
    private final ArrayList<Long> chosenIds = new ArrayList<>();
    private BaseQuickAdapter<PassengerBean, BaseViewHolder> adapter;
    private EditText nameEdit;
    private EditText phoneEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_passenger_select;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initToolBar() {
        CusToolbar toolbar = findViewById(R.id.passengerSelectCtb);
        toolbar.setTitle("选择乘车人").setLeftBack(v -> finish());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initViews(Bundle savedInstanceState) {
        seats = (ArrayList<SeatBean>) getIntent().getSerializableExtra("data");
        ArrayList<PassengerBean> chooseList = (ArrayList<PassengerBean>) getIntent().getSerializableExtra("chooseList");
        if (chooseList != null) {
            for (PassengerBean passenger : chooseList) chosenIds.add(passenger.id);
        }
        nameEdit = findViewById(R.id.passengerSelectEtName);
        phoneEdit = findViewById(R.id.passengerSelectEtPhone);
        Button addButton = findViewById(R.id.passengerSelectBtAdd);
        Button confirmButton = findViewById(R.id.passengerSelectBt);
        RecyclerView recyclerView = findViewById(R.id.passengerSelectRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<PassengerBean, BaseViewHolder>(R.layout.item_passenger_select) {
            @Override
            protected void convert(BaseViewHolder helper, PassengerBean item) {
                CheckedTextView view = helper.getView(R.id.itemPassengerSelectCtv);
                view.setText(item.name + "  " + item.phone);
                // Each row's check mark is worked out from chosenIds every time it binds, so
                // notifyDataSetChanged after a toggle is enough to redraw every row.
                view.setChecked(chosenIds.contains(item.id));
            }
        };
        // Takes the rider at the tapped position from the adapter's current data, which loadRiders
        // replaces as a whole.
        adapter.setOnItemClickListener((a, view, position) -> onRiderClicked(adapter.getData().get(position)));
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(v -> addRider());
        confirmButton.setOnClickListener(v -> confirm());
        loadRiders();
    }

    private void loadRiders() {
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getRiders()
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<List<PassengerBean>>(this, false, false, riders -> adapter.setNewData(riders))));
    }

    private void onRiderClicked(PassengerBean rider) {
        // Unpicking is always allowed. Picking stops at seats.size(): with 2 seats and 2 riders
        // picked, a third tap shows the limit message and changes nothing.
        if (chosenIds.contains(rider.id)) {
            chosenIds.remove(rider.id);
        } else if (chosenIds.size() >= seats.size()) {
            ToastUtil.showMessage(this, "最多选择" + seats.size() + "位乘客");
            return;
        } else {
            chosenIds.add(rider.id);
        }
        adapter.notifyDataSetChanged();
    }

    private void addRider() {
        // Both inputs must be non-empty before anything is sent; the phone number's format is not
        // checked here.
        if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtil.showMessage(this, "请输入乘车人姓名和电话");
            return;
        }
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .addRider(nameEdit.getText().toString(), phoneEdit.getText().toString())
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<PassengerBean>(this, true, false, rider -> {
                    // On success the inputs are cleared and the whole list is fetched again,
                    // instead of appending the returned rider. The new rider is not picked
                    // automatically.
                    nameEdit.setText("");
                    phoneEdit.setText("");
                    loadRiders();
                })));
    }

    private void confirm() {
        ArrayList<PassengerBean> result = new ArrayList<>();
        // Follows the order of the loaded list, not the order of the taps. It keeps only riders
        // that are in that list, so a rider from chooseList that the server no longer returns is
        // dropped.
        for (PassengerBean rider : adapter.getData()) {
            if (chosenIds.contains(rider.id)) result.add(rider);
        }
        setResult(17, new Intent().putExtra("data", result));
        finish();
    }
}
