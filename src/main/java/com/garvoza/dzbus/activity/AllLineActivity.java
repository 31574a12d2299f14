/*
 * Lists the user's collected lines in a swipe-refresh list and lets a row click send a collect
 * update for that line. After the update succeeds, its returned list is ignored and the collected
 * lines are fetched again. An empty or null fetch result clears the list. The toolbar back icon
 * and the bottom button both just finish the activity.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.AlexStatusBarUtils;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.AllLineAdapter;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AllLineActivity extends RxBaseActivity {

    private SwipeRecyclerView recyclerView;
    private Button backButton;
    private CusToolbar toolbar;

    private AllLineAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_line;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.cus_toolbar);
        // The transparent status bar goes with a transparent toolbar background, a white title and
        // a white back icon.
        AlexStatusBarUtils.setTransparentStatusBar(this, toolbar);
        toolbar.setTitle(getString(R.string.get_line))
                .setToolbarBackground(android.R.color.transparent)
                .setTitleColor(R.color.white)
                .setLeftIcon(R.mipmap.center_back_white, this::onToolbarBackClick);
        recyclerView = findViewById(R.id.recy_airport_line);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this::onButtonClick);

        recyclerView.setRefreshEnable(true);
        recyclerView.setLoadMoreEnable(false);
        // The layout is vertical and not reversed, so the first collected line is at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AllLineAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadCollectLines();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The first fetch starts before the item listener is attached. Results come back
        // asynchronously on the main thread, so the listener is in place before any row can be
        // tapped.
        loadCollectLines();
        adapter.setOnItemClickListener(this::onCollectClick);
    }

    private void onToolbarBackClick(View view) {
        finish();
    }

    private void onButtonClick(View view) {
        finish();
    }

    /**
     * The adapter reports only the clicked line's id.
     */
    private void onCollectClick(long lineId) {
        collectLine(lineId);
    }

    private void collectLine(long lineId) {
        Observable observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, BusService.class)
                .collectUpdate(lineId)
                .compose(new ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // Unlike the list fetch, this subscriber is built with true as its first flag. Its
        // listener has only onNext, so on failure nothing here reloads the list.
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, true, false,
                new NoErrSubscriberListener<List<AirportLineBean>>() {
                    @Override
                    public void onNext(List<AirportLineBean> airportLineBeans) {
                        onCollectDone(airportLineBeans);
                    }
                })));
    }

    /**
     * The list returned by the update is unused; a fresh getCollectLines call refills the adapter.
     */
    public void onCollectDone(List<AirportLineBean> lines) {
        loadCollectLines();
    }

    private void loadCollectLines() {
        Observable observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, BusService.class)
                .getCollectLines()
                .compose(new ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // On error only the spinner is stopped, so the rows from the last good fetch stay.
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, false, false,
                new HaveErrSubscriberListener<List<AirportLineBean>>() {
                    @Override
                    public void onNext(List<AirportLineBean> airportLineBeans) {
                        showCollectLines(airportLineBeans);
                    }

                    @Override
                    public void onError(int code) {
                        recyclerView.setRefreshing(false);
                    }
                })));
    }

    private void showCollectLines(List<AirportLineBean> lines) {
        recyclerView.setRefreshing(false);
        // An empty or null result becomes an empty list, so previously shown rows are cleared
        // rather than kept.
        if (lines == null || lines.size() == 0) {
            adapter.setLines(new ArrayList<>());
            return;
        }
        adapter.setLines(lines);
    }

    @Override
    public boolean isEnableSwipe() {
        // Swipe-to-close is disabled here as well.
        return false;
    }
}
