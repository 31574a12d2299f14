/*
 * Shows one schedule's stations in a timed list. It reads the schedule id, the start and end names
 * and the start and end ids from the launching intent, then fetches the schedule detail. It hands
 * TimerAdapter the stations, the start and end ids, the first hour and, when asked, the current
 * station. The same fetch runs again on pull-to-refresh. Views and the adapter are built before
 * the intent is read, because reading the intent fills the text views and starts the first fetch.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.TimerAdapter;
import com.garvoza.dzbus.entity.LineDetailBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ALineDetailActivity extends RxBaseActivity {

    private TextView startText, endText;
    private SwipeRecyclerView recyclerView;

    private TimerAdapter timerAdapter;

    /**
     * Set from the boolean extra "needCar", default false. Only when it is true does showDetail
     * mark the current station.
     */
    private boolean showCurrentStation;
    private String scheduleId;

    /**
     * Station ids from the intent, 0 when the extra is missing. They are passed to the adapter on
     * each result.
     */
    private long startId, endId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_aline_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Order matters: readIntent writes to startText and ends by calling loadDetail, which
        // needs recyclerView and timerAdapter to exist.
        initViewsAndList();
        readIntent();
    }

    private void readIntent() {
        String start = this.getIntent().getStringExtra("start");
        String end = this.getIntent().getStringExtra("end");
        startId = this.getIntent().getLongExtra("startId", 0);
        endId = this.getIntent().getLongExtra("endId", 0);

        startText.setText(start);
        endText.setText(end);

        scheduleId = getIntent().getStringExtra("id");
        showCurrentStation = getIntent().getBooleanExtra("needCar", false);

        loadDetail();
    }

    private void loadDetail() {
        // The request runs on the IO scheduler and its result arrives on the main thread. Errors
        // only end the refresh spinner, so the last detail stays shown.
        Observable observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, BusService.class)
                .getScheduleDetail(scheduleId)
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, false, false,
                new HaveErrSubscriberListener<LineDetailBean>() {
                    @Override
                    public void onNext(LineDetailBean lineDetailBean) {
                        showDetail(lineDetailBean);
                    }

                    @Override
                    public void onError(int code) {
                        recyclerView.setRefreshing(false);
                    }
                })));
    }

    private void showDetail(LineDetailBean lineDetail) {
        // Every success ends refreshing first. All adapter settings are applied before setLines
        // hands over the station list, and they are applied again on each refresh.
        recyclerView.setRefreshing(false);

        timerAdapter.setStationIds(startId, endId);

        if (showCurrentStation) {
            // The current station id and its status come from the server detail, so each refresh
            // passes the latest values.
            timerAdapter.setSelection(lineDetail.getCurrentStationId(), lineDetail.getCurrentStationStatus());
        }

        timerAdapter.setElapsedMinutes(lineDetail.getFirstHour());
        timerAdapter.setLines(lineDetail.getStations());
    }

    private void initViewsAndList() {
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setTitle("")
                .setLeftBack(this::onBackClick);

        startText = findViewById(R.id.aline_detail_start);
        endText = findViewById(R.id.aline_detail_end);

        recyclerView = findViewById(R.id.swipe_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        timerAdapter = new TimerAdapter(this);
        recyclerView.setAdapter(timerAdapter);
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setRefreshEnable(true);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadDetail();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
