/*
 * Queries the bus runs for one day between two stations, one page of up to pageSize runs at a
 * time. Each reply is merged into a local list that keeps open runs first and closed or sold-out
 * runs last, both ordered by time. Pull to refresh resets to page 1 and load more advances the
 * page, and both send the request through onLazyStop. Tapping a run copies the route endpoints
 * into it and opens either the seat picker or the order confirm screen. An empty result or any
 * error swaps the list for a no-ticket view, and tapping that view refreshes again.
 */
package com.garvoza.dzbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.evterel.common.activity.SeatSelectActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxLazyFragment;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.adapter.QueryBusAdapter;
import com.garvoza.dzbus.entity.QueryBusBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QueryBusFragment extends RxLazyFragment {

    SwipeRecyclerView recyclerView;
    TextView noTicketView;
    String day;
    QueryBusAdapter adapter;
    /**
     * Route endpoints taken from the arguments. They are sent with each query and copied into the
     * run the user taps.
     */
    private long startId;
    private long endId;
    private String startName;
    private String endName;
    private String startAddress;
    private String endAddress;

    /**
     * Defaults to 1 when the arguments do not provide it, and is sent with every query.
     */
    private int startSequence;
    private List<QueryLineListBean> lines;
    /**
     * Paging is 1-based. page times pageSize is the number of runs requested so far, which
     * onLinesLoaded compares with the server total.
     */
    private int page = 1;
    private int pageSize = 100;

    @Override
    public void setArguments(@Nullable Bundle args) {
        // The arguments are read as soon as they are set, so the names are already available when
        // initView builds the adapter with startName and endName.
        super.setArguments(args);
        if (args != null){
            day = args.getString("day");
            startId = args.getLong("startId");
            endId = args.getLong("endId");
            startName = args.getString("startName");
            endName = args.getString("endName");
            startAddress = args.getString("startAddress");
            endAddress = args.getString("endAddress");
            startSequence = args.getInt("startSequence", 1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_query_bus;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        recyclerView = (SwipeRecyclerView) findView(R.id.swipe_recycler_view);
        noTicketView = (TextView) findView(R.id.no_ticket);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onLinesLoaded clear the old list, while onLoadMore's
                // increment makes the next reply append to it.
                page = 1;
                onLazyStop();
            }

            @Override
            public void onLoadMore() {
                page++;
                onLazyStop();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Load more starts off and is switched on only by onLinesLoaded once the server total
        // shows that more runs remain.
        recyclerView.setLoadMoreEnable(false);
        adapter = new QueryBusAdapter(getContext(), startName, endName);

        adapter.setListener(bean -> {
            onLineSelected(bean);
        });
        recyclerView.setAdapter(adapter);
        lines = new ArrayList<>();
    }

    private void onLineSelected(QueryLineListBean bean) {
        bean.startId = startId;
        bean.endId = endId;
        bean.startStationName = startName;
        bean.endStationName = endName;
        bean.startAddress = startAddress;
        bean.endAddress = endAddress;
        Intent intent = new Intent();
        intent.putExtra("queryLineListBean", bean);
        // Runs with model 2 always open the seat picker with type "country", whatever their seat
        // count.
        if (bean.model == 2) {//弹坐位图
            intent.setClass(getContext(), SeatSelectActivity.class);
            intent.putExtra("type", "country");
            startActivity(intent);
        } else {
            // Other runs open the confirm screen only when restrict is 1 or seats are left. A tap
            // on a sold-out run with restrict not equal to 1 does nothing.
            if (bean.restrict == 1 || bean.seats > 0) {
                intent.setClass(getContext(), DZBusConfirmOrderActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void loadData() {
        // Only sets the list to refreshing here. The request itself is sent by onLazyStop, which
        // the load listener calls.
        recyclerView.setRefreshing(true);
    }

    @Override
    protected void onLazyStop() {
        // The query sends both station ids, the day, startSequence, page and pageSize, and
        // ResponseMapper turns the reply into a QueryBusBean.
        Observable<QueryBusBean> postObservable = ApiClient.getInstance().createApi(AppConfig.HOST, BusService.class)
                .getBanciInfo(startId, endId, day, startSequence, page, pageSize)
                .map(new ResponseMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        rxManager.add(
                postObservable.subscribe(new ProgressSubscriber(getContext(), false, false, new HaveErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((QueryBusBean) o);
                    }

                    private void handleResult(QueryBusBean queryBusBean) {
                        onLinesLoaded(queryBusBean);
                    }

                    // Any error code shows the empty view with its retry click, whatever page was
                    // being loaded.
                    @Override
                    public void onError(int errCode) {
                        showEmpty();
                    }
                }))
        );
    }

    private void onLinesLoaded(QueryBusBean queryBusBean) {
        recyclerView.stopLoading();
        // Page 1 replaces the list, and later pages append to what is already there.
        if (page == 1) {
            lines.clear();
        }
        if (queryBusBean != null && queryBusBean.data != null) {
            lines.addAll(queryBusBean.data);
        }

        // Lines no longer on sale, stopped or sold out go to the end of the list
        List<QueryLineListBean> tmpList = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (QueryLineListBean bean : lines) {
            // time is scaled to milliseconds here, and the window adds waitTime minus
            // stopSaleMinute minutes. For example, time 1000, waitTime 30 and stopSaleMinute 10
            // give a cutoff of (1000 + 20 * 60) * 1000 = 2,200,000 ms. Status 10 and a sold-out
            // run with restrict other than 1 also count as closed.
            if (now >= (bean.time + (bean.waitTime - bean.stopSaleMinute) * 60) * 1000L
                    || bean.status == 10 || (bean.restrict != 1 && bean.seats == 0)) {
                tmpList.add(bean);
            }
        }
        // Closed runs are pulled out, the open ones are sorted, and the closed ones are then
        // appended after them. The whole accumulated list is regrouped and re-sorted on every
        // page.
        lines.removeAll(tmpList);

        // Both groups are ordered by ascending time, since both comparators compare only the time
        // field.
        Collections.sort(lines, (o1, o2) -> {
            return compareByTime(o1, o2);
        });
        Collections.sort(tmpList, (o1, o2) -> {
            return compareByStartTime(o1, o2);
        });
        lines.addAll(tmpList);

        if (queryBusBean != null) {
            // For example, with a total of 250 and pageSize 100, page 2 gives 250 > 200, so load
            // more is enabled, while page 3 gives 250 > 300, which is false, so it is disabled. A
            // null reply also disables it.
            if (queryBusBean.total > page * pageSize) {
                recyclerView.setLoadMoreEnable(true);
            } else {
                recyclerView.setLoadMoreEnable(false);
            }
        } else {
            recyclerView.setLoadMoreEnable(false);
        }

        adapter.setData(lines);
        // After the adapter gets the list, an empty list shows the no-ticket view and any other
        // list shows the runs.
        if (lines.size() == 0) {
            showEmpty();
        } else {
            showList();
        }
    }

    /**
     * Returns -1, 0 or 1 from explicit comparisons instead of subtracting the times, so the result
     * cannot overflow.
     */
    private static int compareByTime(QueryLineListBean o1, QueryLineListBean o2) {
        if (o1.time > o2.time) {
            return 1;
        } else if (o1.time < o2.time) {
            return -1;
        } else {
            return 0;
        }
    }

    private static int compareByStartTime(QueryLineListBean o1, QueryLineListBean o2) {
        if (o1.time > o2.time) {
            return 1;
        } else if (o1.time < o2.time) {
            return -1;
        } else {
            return 0;
        }
    }

    private void showEmpty() {
        recyclerView.stopLoading();
        noTicketView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The retry listener is attached every time the empty view is shown.
        noTicketView.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        showList();
        // A retry shows the list again and sets it to refreshing, the same way loadData starts the
        // first query.
        recyclerView.setRefreshing(true);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        noTicketView.setVisibility(View.GONE);
    }

}
