/*
 * Lets the user pick a Station entry from an alphabetical, searchable list and returns it to the
 * caller. The intent's flag chooses the source: 2 loads all departure entries, and any other value
 * loads the destinations for the given cityCode. loadStations fetches the list, and showStations
 * sorts it with StationComparator, fills the adapter and builds the side bar's letters. stations
 * keeps that sorted list as the base that filterStations narrows on each edit of the search box.
 * Tapping an entry returns it with RESULT_OK and closes the screen, and pull-to-refresh reloads
 * through initSort.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.result.EmResult2;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SideBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.SortAdapter;
import com.garvoza.pinche.adapter.StationComparator;
import com.garvoza.pinche.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectStationActivity extends RxBaseActivity {

    EditText searchEdit;
    TextView cancelView;
    SwipeRecyclerView recyclerView;
    SideBar sideBar;
    TextView dialogText;
    TextView hintText;

    private SortAdapter adapter;
    /**
     * Used to sort both the full list and every filtered result.
     */
    StationComparator pinyinComparator;
    /**
     * Same list object handed to showStations, already sorted; it stays null until the first
     * non-empty load, and until then filterStations does nothing.
     */
    private List<Station> stations;

    /**
     * 2 selects departures; 3 with a non-empty name only changes the hint; any other value selects
     * arrivals.
     */
    private int flag;
    private String cityCode;
    private String cityName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dzbus_select_city;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        searchEdit = findViewById(R.id.edit_station);
        cancelView = findViewById(R.id.cancel);
        recyclerView = findViewById(R.id.swipe_recycler_view);
        sideBar = findViewById(R.id.side_bar);
        dialogText = findViewById(R.id.dialog);
        hintText = findViewById(R.id.hint);

        flag = getIntent().getIntExtra("flag", 0);
       // 2为选择出发城市，其他为选择到达城市
        hintText.setText(flag == 2 ? "请选择您的出发城市" : "请选择您的到达城市");
        cityName = getIntent().getStringExtra("name");
        // With flag 3 and a name, the hint names that city instead of showing the generic arrival
        // prompt.
        if (!TextUtils.isEmpty(cityName) && flag == 3) {
            hintText.setText(cityName + "可到达的城市");
        }
        // Only the arrival request uses this; with flag 2 it is ignored.
        cityCode = getIntent().getStringExtra("cityCode");

        initListeners();
        initSort();
    }

    private void initListeners(){
        sideBar.setTextView(dialogText);
        cancelView.setOnClickListener(this::onCancelClick);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every change, including clearing the box, which brings back
                // the full list.
                String query = s.toString();
                filterStations(query);
            }
        });
        initRecycler();
    }

    private void onCancelClick(final View v) {
        finish();
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // complete() runs when the request finishes, so the indicator stops once the
                // reload has returned.
                initSort();
            }

            @Override
            public void onLoadMore() {

            }
        });
        recyclerView.setLoadMoreEnable(false);

        adapter = new SortAdapter(this);
        adapter.setOnItemClickListener(this::onStationClick);
        recyclerView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(s -> scrollToLetter(layoutManager, s));
    }

    private void onStationClick(View v) {
        // Returns the tapped Station under "station", read from the view's R.id.item tag.
        Intent intent = new Intent();
        intent.putExtra("station", (Station) v.getTag(R.id.item));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void scrollToLetter(LinearLayoutManager layoutManager, String s) {
        // -1 means no entry starts with that letter, so the list keeps its scroll position.
        int position = adapter.findPositionOfLetter(s.charAt(0));
        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void initSort() {
        // A new comparator is created on every refresh, before the reload.
        pinyinComparator = new StationComparator();
        loadStations();
    }

    /**
     * 加载城市
     */
    private void loadStations() {
        Observable<EmResult2<List<Station>>> busLineObb;
        if (flag == 2) {
            // 出发站点加载全部站点
            busLineObb = ApiClient.getInstance().createApi(AppConfig.HOST, BusService.class).getStartStations();
        } else {

            // 到达站点加载该城市的站点
            busLineObb = ApiClient.getInstance().createApi(AppConfig.HOST, BusService.class).getEndStations(cityCode);
        }

        // doOnTerminate runs on both success and error, after observeOn, so complete() runs on the
        // main thread and the refresh indicator stops either way.
        rxManager.add(busLineObb
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> recyclerView.complete())
                .subscribeOn(Schedulers.io())
                .subscribe(new ProgressSubscriber<>(this, false, false,
                        stations -> showStations(stations))));
    }

    private void showStations(List sourceDataList) {
        // An empty or null result only shows a toast, leaving stations and the adapter as they
        // were.
        if (sourceDataList == null || sourceDataList.size() == 0) {
            ToastUtil.showMessage(this, "暂无可用城市");
            return;
        }
        //设置数据源
        stations = sourceDataList;
        // 根据a-z进行排序源数据
        Collections.sort(sourceDataList, pinyinComparator);
        adapter.setStations(sourceDataList);

        // Collects each first letter once, in sorted order. Example: entries lettered A, A, B give
        // "A,B,", and split drops the trailing empty piece, leaving [A, B].
        StringBuilder pinyinLetters = new StringBuilder();
        for (int i = 0; i < sourceDataList.size(); i++) {
            Station station = (Station) sourceDataList.get(i);
            if (!pinyinLetters.toString().contains(station.firstLetter)) {
                pinyinLetters.append(station.firstLetter).append(",");
            }
        }
        sideBar.setLetters(pinyinLetters.toString().split(","));
        sideBar.setVisibility(View.VISIBLE);
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void filterStations(String filterStr) {
        // Typing before any list has loaded does nothing.
        if (stations == null || stations.size() == 0) {
            return;
        }
        List<Station> filterDateList = new ArrayList<>();

        // An empty query uses the full stored list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = stations;
        } else {
            filterDateList.clear();
            for (Station station : stations) {
                String name = station.stationName;
                // Matches when the name contains the query, or its pinyin starts with the query as
                // returned, lower-cased or upper-cased. A query typed all in lower or all in upper
                // case matches whatever the pinyin's case, while a mixed-case query matches only
                // the unmodified pinyin.
                if (name.contains(filterStr) ||
                        PinyinUtil.getPinyin(name).startsWith(filterStr) ||
                        PinyinUtil.getPinyin(name).toLowerCase().startsWith(filterStr) ||
                        PinyinUtil.getPinyin(name).toUpperCase().startsWith(filterStr)
                ) {
                    filterDateList.add(station);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateStations(filterDateList);
    }
}
