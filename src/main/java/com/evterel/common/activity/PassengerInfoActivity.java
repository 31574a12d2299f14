/*
 * Shows the passengers of one order in a list, fetched by the order id passed in the intent.
 * initViews validates the id, then builds the RecyclerView with a header whose row of labels is
 * filled in later. After that it starts the request. The response fills the header from its
 * comma-separated sorts string and hands the detail list to the adapter, while a request error
 * closes the screen.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.PassengerAdapter;
import com.evterel.common.entity.PassengerRiderBean;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassengerInfoActivity extends RxBaseActivity {

    private RecyclerView recyclerView;
    private PassengerAdapter adapter;
    private String passengerType;
    private long orderId;
    /**
     * Set by createHeaderView before the request starts, so addSortItems can append labels to it
     * when the response arrives.
     */
    private LinearLayout headerLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_passenger_info;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.passengerInfoCtb);
        toolbar.setTitle("乘车人信息").setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassengerInfoActivity.this.finish();
            }
        });
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        passengerType = getIntent().getStringExtra("type");
        orderId = getIntent().getLongExtra("orderId", -1);
        // The -1 default marks a missing extra. Launched without "orderId", the screen shows an
        // error toast and closes without building the list or making the request.
        if (orderId == -1) {
            ToastUtil.showMessage(this, "数据发生错误,请重试");
            finish();
            return;
        }
        recyclerView = findViewById(R.id.passengerInfoRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PassengerAdapter(1);
        View headerView = createHeaderView();
        // The header is added before setAdapter, so it is part of the adapter from the first
        // layout pass.
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        loadPassengerRider();
    }

    @NonNull
    private View createHeaderView() {
        // The RecyclerView is passed only for layout params; attachToRoot is false because the
        // adapter places the header itself.
        View headerView = getLayoutInflater().inflate(R.layout.passenger_info_header, recyclerView, false);
        headerLayout = headerView.findViewById(R.id.passengerInfoHeaderLl);
        return headerView;
    }

    private void addSortItems(PassengerRiderBean passengerRiderBean) {
        // Sorts holds integer codes separated by commas. For example "1,3" yields two labels, each
        // text from CommonUtil.getPassengerDesc with the bean's type and the code; an entry that
        // is not an integer makes Integer.parseInt throw NumberFormatException.
        String[] split = passengerRiderBean.sorts.split(",");
        for (String s : split) {
            // Each label is inflated fresh with attachToRoot false and added to the header row,
            // not to the RecyclerView.
            TextView view = (TextView) getLayoutInflater().inflate(R.layout.passenger_info_header_item, recyclerView, false);
            view.setText(CommonUtil.getPassengerDesc(passengerRiderBean.type, Integer.parseInt(s)));
            headerLayout.addView(view);
        }
    }

    private void loadPassengerRider() {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the header and adapter are changed only on the UI thread; onNext casts the transformed
        // result to PassengerRiderBean.
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getPassengerRider(orderId)
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(this, true, false, new HaveErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        showRider((PassengerRiderBean) o);
                    }

                    public void showRider(PassengerRiderBean passengerRiderBean) {
                        addSortItems(passengerRiderBean);
                        // setNewData replaces the list content with the detail entries from the
                        // same response that filled the header.
                        adapter.setNewData(passengerRiderBean.passengerRiderDetailsVos);
                    }

                    @Override
                    public void onError(int code) {
                        // Any error code closes the screen rather than leaving an empty list on
                        // display.
                        finish();
                    }
                })));
    }
}
