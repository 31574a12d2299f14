/*
 * Lists the bus lines between the two stations' cities on a given day, then lets the user pick
 * boarding and alighting stops on a chosen line before opening QueryBusActivity. initViews reads
 * the stations, the day and an optional line id from the intent, and initAdapter wires the list
 * and calls loadBusLines, which pull-to-refresh repeats. Tapping a line, or the one-time automatic
 * pick of the line id passed in, calls loadLineDetail, whose result goes to showStationSheet. That
 * method stores the filtered stop list in stationBeans and opens a bottom sheet. The sheet's
 * confirm button reports positions that onClick reads against the list stored by the most recent
 * showStationSheet call.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.evterel.common.StationBean;
import com.evterel.common.entity.Station;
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
import com.garvoza.dzbus.adapter.QueryStationAdapter;
import com.garvoza.dzbus.entity.Busline;
import com.garvoza.dzbus.view.BaseFullBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Desc 班次-设置上车点下车点
 */
public class QueryStationActivity extends RxBaseActivity implements View.OnClickListener {

    private QueryStationAdapter adapter;
    private Station startStation;
    private Station endStation;
    private SwipeRecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private String day;
    /**
     * Line to open automatically after loading; -1, the default when the intent has no "id" extra,
     * turns this off.
     */
    private long targetLineId;
    /**
     * Set before the target line is searched for, so the automatic open is tried only on the first
     * non-empty load, even when the id is not in it; later refreshes never repeat it.
     */
    private boolean hasAutoSelected; //防止反复跳转

    /**
     * Stops from the last showStationSheet call after the onOff 0 entries are removed; the sheet's
     * positions index this list, not the raw server list.
     */
    private ArrayList<StationBean> stationBeans;

    @Override
    public void initToolBar() {
        // Reads startStation and endStation, which are only assigned in initViews, so this relies
        // on being called after initViews.
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.query_station_ct);
        cusToolbar.setTitle(startStation.stationName + "-" + endStation.stationName);
        cusToolbar.setLeftBack(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_station;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        startStation = (Station) getIntent().getSerializableExtra("startStation");
        endStation = (Station) getIntent().getSerializableExtra("endStation");
        day = getIntent().getStringExtra("day");
        // Defaults to -1 when absent, which is the value loadBusLines checks for.
        targetLineId = getIntent().getLongExtra("id", -1);
        recyclerView = findViewById(R.id.query_station_srv);
        emptyLayout = findViewById(R.id.query_station_fl);
        initAdapter();
    }

    private void initAdapter(){
        adapter = new QueryStationAdapter(this, startStation);
        adapter.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Only pull-to-refresh is used, so onLoadMore below stays empty.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadBusLines();
            }

            @Override
            public void onLoadMore() {

            }
        });
        loadBusLines();
    }

    private void loadBusLines() {
        // Queries by the two stations' city codes, not station ids, for the chosen day; results
        // arrive on the main thread because onNext touches views.
        Observable<List<Busline>> busLineObb = ApiClient.getInstance()
                .createApi(AppConfig.HOST, BusService.class)
                .getBusLine(startStation.cityCode, endStation.cityCode, day)
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        rxManager.add(busLineObb.subscribe(new ProgressSubscriber<>(this, false, false, new HaveErrSubscriberListener<List<Busline>>() {
            @Override
            public void onNext(List<Busline> lines) {
                // Stops the refresh indicator; onError does the same, so it stops whether or not
                // the request succeeds.
                recyclerView.complete();
                // An empty result shows the empty layout but does not clear the adapter, so lines
                // from an earlier load stay in it.
                if (lines.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    adapter.setLines(lines);

                    // 防止反复跳入
                    if (targetLineId != -1L && !hasAutoSelected) {
                        hasAutoSelected = true;
                        for (Busline line : lines) {
                            if (line.id == targetLineId) {
                                loadLineDetail(targetLineId, line.startStationId, line.endStationId);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int code) {
                recyclerView.complete();
            }
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both the toolbar and left_icon close the screen.
        if (v.getId() == R.id.query_station_ct) {
            finish();
        } else if (v.getId()==R.id.dialog_query_station_bt){
            // These positions come from the bottom sheet and index stationBeans as filtered in
            // showStationSheet.
            int topPos = (int) v.getTag(R.id.up_position);
            int downPos = (int) v.getTag(R.id.down_position);

            // The start stop's sequence is passed along with its id, name and address; the end
            // stop gets only id, name and address.
            Intent intent = new Intent(this, QueryBusActivity.class);
            intent.putExtra("day", day);
            intent.putExtra("startId", stationBeans.get(topPos).id);
            intent.putExtra("startName", stationBeans.get(topPos).name);
            intent.putExtra("startAddress", stationBeans.get(topPos).address);
            intent.putExtra("startSequence", stationBeans.get(topPos).sequence);
            intent.putExtra("endId", stationBeans.get(downPos).id);
            intent.putExtra("endName", stationBeans.get(downPos).name);
            intent.putExtra("endAddress", stationBeans.get(downPos).address);

            startActivity(intent);
        } else if (v.getId() == R.id.left_icon) {
            finish();
        } else {
            // Any other click is a line item whose tags carry the line id and its start and end
            // station ids, each read back as a long.
            long lineId = (long) v.getTag(R.id.dz_line_id);
            long startId = (long) v.getTag(R.id.dz_start_id);
            long endId = (long) v.getTag(R.id.dz_end_id);
            loadLineDetail(lineId, startId, endId);
        }
    }

    /**
     * Shows a progress dialog while fetching the line's stops; startId and endId are passed
     * through so the sheet can mark the user's stops.
     */
    private void loadLineDetail(long lineId, long startId, long endId) {
        rxManager.add(ApiClient.getInstance()
                .createApi(AppConfig.HOST, BusService.class)
                .getLineDetailByLineId(lineId)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<>(this, true, false,
                        stations -> showStationSheet(startId, endId, stations))));
    }

    /**
     * The list arrives untyped, so each element is cast to StationBean; an empty list opens no
     * sheet.
     */
    private void showStationSheet(long startId, long endId, ArrayList stations) {
        if (stations.size() > 0) {
            // Removal goes through the iterator so the list can shrink while it is walked; the
            // positions found below are positions in the shortened list.
            Iterator<StationBean> iterator = stations.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().onOff == 0) {
                    iterator.remove();
                }
            }

            //选定的起始点
            int topPos = -1;
            // Both stay -1 when no stop qualifies, and with duplicates the last match wins.
            // Example: [A onOff 0, B id=startId onOff 1, C onOff 3, D id=endId onOff 2] becomes
            // [B, C, D], giving topPos 0 and downPos 2.
            int downPos = -1;
            for (int i = 0; i < stations.size(); i++) {
                if (((StationBean) stations.get(i)).id == startId &&
                        (((StationBean) stations.get(i)).onOff == 1 ||
                                ((StationBean) stations.get(i)).onOff == 3)) {
                    ((StationBean) stations.get(i)).isTop = true;
                    topPos = i;
                }

                if (((StationBean) stations.get(i)).id == endId &&
                        (((StationBean) stations.get(i)).onOff == 2 ||
                                ((StationBean) stations.get(i)).onOff == 3)) {
                    ((StationBean) stations.get(i)).isDown = true;
                    downPos = i;
                }
            }
            // Kept so onClick can resolve the positions the sheet sends back.
            stationBeans = stations;

            BaseFullBottomSheetDialogFragment fragment = new BaseFullBottomSheetDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", stations);
            bundle.putInt("topIndex", topPos);
            bundle.putInt("downIndex", downPos);
            fragment.setArguments(bundle);
            // The sheet's clicks, including its dialog_query_station_bt confirm button, come back
            // to onClick.
            fragment.setOnClickListener(this);
            fragment.show(getSupportFragmentManager(), "tag");
        }
    }
}
