/*
 * Shows the stations fetched from the server in sorted order, with a side bar of first letters for
 * jumping and a search box that filters by Chinese name or pinyin prefix. initViews binds the
 * views and sets the hint from the "flag" extra, then bindListeners and setupList create the
 * adapter before initData starts the request, because the response handler fills that adapter. The
 * loaded list is kept in stations, and each filter pass starts from it. Tapping a row returns the
 * Station under "station" with RESULT_OK and closes the screen.
 */
package com.quanora.cityline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SideBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.R;
import com.quanora.cityline.utils.PinyinUtil;
import com.quanora.cityline.adapter.SortAdapter;
import com.quanora.cityline.entity.PinyinComparator;
import com.quanora.cityline.entity.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择站点
 */
public class SelectStationActivity extends RxBaseActivity {

    EditText stationEdit;

    TextView cancelButton;

    SwipeRecyclerView recyclerView;

    SideBar sideBar;

    TextView dialogText;

    TextView hintText;

    private SortAdapter adapter;
    /**
     * Created again in initData on every load and refresh, and also used to order filter results.
     */
    PinyinComparator comparator;

    /**
     * Full sorted list from the last non-empty response; filtering never replaces it, so clearing
     * the search restores every station.
     */
    private List<Station> stations;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_select_city;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        stationEdit = findViewById(R.id.edit_station);
        cancelButton = findViewById(R.id.cancel);
        recyclerView = findViewById(R.id.swipe_recycler_view);
        sideBar = findViewById(R.id.side_bar);
        dialogText = findViewById(R.id.dialog);
        hintText = findViewById(R.id.hint);
        // A missing flag counts as 0, giving the boarding hint; values other than 0 and 1 leave
        // the hint as the layout sets it.
        if (getIntent().getIntExtra("flag", 0) == 0) {
            hintText.setText("请选择您的上车站点");
        } else if (getIntent().getIntExtra("flag", 0) == 1) {
            hintText.setText("请选择您的下车站点");
        }

        bindListeners();

        initData();
    }

    private void bindListeners() {
        // The side bar shows the currently touched letter in dialogText while the finger is down.
        sideBar.setTextView(dialogText);

        cancelButton.setOnClickListener(this::onCancelClick);

        stationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Every edit filters again from the full list, so deleting characters widens the
                // results again.
                filterStations(str);
            }
        });

        setupList();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh requests the list again, and complete() ends the refresh once
                // the response has arrived.
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Load-more is off, so onLoadMore is never used and only pull-to-refresh reloads.
        recyclerView.setLoadMoreEnable(false);

        adapter = new SortAdapter(this);
        adapter.setOnItemClickListener(this::returnStation);
        recyclerView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(s -> scrollToLetter(layoutManager, s));
    }

    private void returnStation(View view, Station station) {
        Intent intent = new Intent();
        // The Station travels as an Intent extra, so the caller reads it back under the key
        // "station".
        intent.putExtra("station", station);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void scrollToLetter(LinearLayoutManager layoutManager, String s) {
        // Only the first character of the touched label is looked up; -1 means no row has that
        // letter, and the list then stays where it is.
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void initData() {
        comparator = new PinyinComparator();
        loadStationList();
    }

    /**
     * 加载站点列表
     */
    private void loadStationList() {
        rxManager.add(ApiClient.getInstance()
                .createApi(AppConfig.HOST, CitylineService.class)
                .getStationList()
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> recyclerView.complete())
                .subscribeOn(Schedulers.io())
                .subscribe(new ProgressSubscriber<>(this, false, false, this::onStationsLoaded)));
    }

    /**
     * 站点列表
     */
    private void onStationsLoaded(List stations) {
        // An empty or null response only shows a toast, so after a refresh the previous list and
        // letters stay on screen.
        if (stations == null || stations.size() == 0) {
            ToastUtil.showMessage(this, "暂未开通任何站点");
            return;
        }
        this.stations = stations;
        Collections.sort(this.stations, comparator);
        adapter.setStations(this.stations);

        StringBuilder firstLetters = new StringBuilder();
        for (int i = 0; i < this.stations.size(); i++) {
            Station station = this.stations.get(i);

            // Deduplicates by searching the joined string: with "B,C," already built, another
            // station under C adds nothing, and letters appear in the sorted list's order.
            if (!firstLetters.toString().contains(station.firstLetter)) {
                firstLetters.append(station.firstLetter);
                firstLetters.append(",");
            }
        }
        // split drops the trailing empty piece, so "B,C," becomes the two labels B and C.
        sideBar.setLetters(firstLetters.toString().split(","));
    }

    private void filterStations(String region) {
        // Typing before the first load does nothing.
        if (stations == null || stations.size() == 0) {
            return;
        }
        List<Station> filterData = new ArrayList<>();

        // Empty text shows the full list itself rather than a copy.
        if (TextUtils.isEmpty(region)) {
            filterData = stations;
        } else {
            filterData.clear();
            for (Station city : stations) {
                String name = city.stationName;
                // A station matches when its name contains the text, or when its pinyin as
                // returned, lowercased or uppercased starts with it, so "b" and "B" both find a
                // station whose pinyin begins with that letter.
                if (name.contains(region) || PinyinUtil.getPinyin(name).startsWith(region)
                        || PinyinUtil.getPinyin(name).toLowerCase().startsWith(region)
                        || PinyinUtil.getPinyin(name).toUpperCase().startsWith(region)) {
                    filterData.add(city);
                }
            }
        }

        // Results are re-sorted so they keep the same order as the side bar letters.
        Collections.sort(filterData, comparator);
        adapter.refreshStations(filterData);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

}
