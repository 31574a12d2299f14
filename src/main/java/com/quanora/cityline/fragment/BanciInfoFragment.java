/*
 * Fetches the rows for one day and one start/end station pair and shows them through a
 * BanciInfoAdapter in a pull-to-refresh list. setArguments fills day, startStation and endStation,
 * and loadBanciInfo dereferences the stations, so arguments must arrive before loadData or a
 * refresh runs. The response is a list of LineInfo, each holding scheduleQueryVos. It is flattened
 * into one BanciInfo list, with each row given the station details and a title flag. Tapping an
 * open row starts CreateActivity with that row.
 */
package com.quanora.cityline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.evterel.component.AppConfig;
import com.evterel.component.base.RxLazyFragment;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.widget.SwipeRecyclerView;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.R;
import com.quanora.cityline.activity.CreateActivity;
import com.quanora.cityline.adapter.BanciInfoAdapter;
import com.quanora.cityline.entity.BanciInfo;
import com.quanora.cityline.entity.LineInfo;
import com.quanora.cityline.entity.Station;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BanciInfoFragment extends RxLazyFragment {

    SwipeRecyclerView recyclerView;
    TextView noTicketView;
    String day;

    Station startStation;
    Station endStation;

    BanciInfoAdapter adapter;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            day = args.getString("day");
            startStation = (Station) args.getSerializable("startStation");
            endStation = (Station) args.getSerializable("endStation");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cityline_banci;
    }

    @Override
    public void initView(Bundle bundle) {
        recyclerView = (SwipeRecyclerView) findView(R.id.swipe_recycler_view);
        noTicketView = (TextView) findView(R.id.no_ticket);

        // Pull-to-refresh repeats the same query. onLoadMore does nothing because load-more is
        // turned off below.
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadBanciInfo();
            }

            @Override
            public void onLoadMore() {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreEnable(false);
        adapter = new BanciInfoAdapter(getActivity());
        // The adapter calls this only for status 1 rows.
        adapter.setListener(banciInfo -> openCreateActivity(banciInfo));
        recyclerView.setAdapter(adapter);
    }

    private void openCreateActivity(BanciInfo banciInfo) {
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        intent.putExtra("banciInfo", banciInfo);
        startActivity(intent);
    }

    @Override
    protected void loadData() {
        loadBanciInfo();
    }

    protected void loadBanciInfo() {
        // subscribeOn runs the request on the io scheduler, and observeOn delivers the results on
        // the main thread, where onNext touches views.
        Observable observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, CitylineService.class)
                .getBanciInfo(day, startStation.id, endStation.id)
                .compose(new ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        rxManager.add(observable.subscribe(new ProgressSubscriber(getContext(), false, false, new HaveErrSubscriberListener<List<LineInfo>>() {
            @Override
            public void onNext(List<LineInfo> lineInfos) {
                // complete is called in both onNext and onError, so every request ends with it,
                // whether it succeeds or fails.
                recyclerView.complete();
                List<BanciInfo> banciInfos = new ArrayList<>();
                // An empty result shows the no-ticket view and clears the previous rows from the
                // adapter.
                if (lineInfos == null || lineInfos.size() == 0) {
                    adapter.setItems(banciInfos);
                    noTicketView.setVisibility(View.VISIBLE);
                } else {
                    // Starting at 0 gives the first row a title unless its lineId is 0. For
                    // lineIds 5, 5, 7, the flags come out true, false, true, and the tracking
                    // continues across LineInfo boundaries.
                    long lastLineId = 0;
                    for (LineInfo lineInfo : lineInfos) {
                        // Each LineInfo must carry a non-null scheduleQueryVos.
                        for (BanciInfo banciInfo : lineInfo.scheduleQueryVos) {
                            // The response rows carry no station details, so the fragment's own
                            // stations are copied in for CreateActivity to use.
                            banciInfo.startStation = startStation.stationName;
                            banciInfo.endStation = endStation.stationName;
                            banciInfo.startId = startStation.id;
                            banciInfo.endId = endStation.id;

                            banciInfo.startAddress = startStation.address;
                            banciInfo.endAddress = endStation.address;

                            banciInfo.startLat = startStation.latitude;
                            banciInfo.startLng = startStation.longitude;
                            banciInfo.endLat = endStation.latitude;
                            banciInfo.endLng = endStation.longitude;

                            banciInfo.showTitle = lastLineId != banciInfo.lineId;
                            lastLineId = banciInfo.lineId;

                            banciInfos.add(banciInfo);
                        }
                    }

                    adapter.setItems(banciInfos);
                    noTicketView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code) {
                // On error, the rows and the no-ticket view stay as they were.
                recyclerView.complete();
            }
        })));
    }
}
