/*
 * Fetches the list of air lines from the common service and shows them in a swipe-refresh list
 * backed by AirportLineAdapter. Loading runs once when the views are set up and again on each
 * pull-to-refresh; load-more is off. Both the success and error paths stop the refresh spinner. An
 * empty or null result leaves whatever rows were already shown.
 */
package com.garvoza.airline.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.evterel.common.CommonService;
import com.evterel.common.entity.AirLine;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.airline.R;
import com.garvoza.airline.adapter.AirportLineAdapter;

import java.util.List;

import rx.Observable;

public class AirLineFragment extends RxBaseFragment {

    private SwipeRecyclerView recyclerView;
    private AirportLineAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_air_line;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = contentView.findViewById(R.id.main_srv);
        adapter = new AirportLineAdapter(getContext());

        initRecycler();
    }

    private void initRecycler() {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setRefreshEnable(true);
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadAirLines();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The first load starts here, after the adapter and refresh listener are in place, so the
        // result always has a list to fill.
        loadAirLines();
    }

    private void loadAirLines() {
        // subscribeOn puts the request on the IO scheduler and observeOn delivers results on the
        // main thread, so the callbacks may touch views. The order of these two calls in the chain
        // does not change this.
        Observable observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, CommonService.class)
                .getAirLines()
                .compose(new ResponseTransformer())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io());
        // The subscription is kept in rxManager. The error callback only ends refreshing and
        // leaves the current rows untouched.
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(getContext(), false, false,
                new HaveErrSubscriberListener<List<AirLine>>() {
                    @Override
                    public void onNext(List<AirLine> airLines) {
                        showLines(airLines);
                    }

                    @Override
                    public void onError(int code) {
                        recyclerView.setRefreshing(false);
                    }
                })));
    }

    public void showLines(List<AirLine> lines) {
        recyclerView.setRefreshing(false);
        // Returning here keeps the previous rows on screen when the server sends no lines.
        if (lines == null || lines.size() == 0) {
            return;
        }
        adapter.setLines(lines);
    }
}
