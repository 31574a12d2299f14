/*
 * Lets the user pick a station from a list fetched from the server. The list is sorted with
 * StationComparator and comes with a side letter index and a search box. The flag extra chooses
 * the hint text, and pull-to-refresh fetches the list again. Searching filters the full list kept
 * from the last successful load. Tapping a station returns it to the caller through setResult and
 * closes the screen.
 */
package com.garvoza.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.entity.Station;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SideBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.adapter.SortAdapter;
import com.garvoza.pinche.adapter.StationComparator;
import com.garvoza.pinche.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

@Route(path = "/pinche/SelectStationActivity")
public class SelectStationActivity extends RxBaseActivity {


    EditText searchEdit;
    TextView cancelView;
    SwipeRecyclerView stationList;
    SideBar sideBar;
    TextView dialogHint;
    TextView hintText;

    StationComparator comparator;

    private SortAdapter adapter;
    /**
     * Holds the full list from the last non-empty load. It stays null until then, so searching
     * does nothing before the first load.
     */
    private List<Station> stations; //输入字母要过滤的数据源


    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_select_city;
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        searchEdit = findViewById(R.id.edit_station);
        cancelView = findViewById(R.id.cancel);
        stationList = findViewById(R.id.swipe_recycler_view);
        sideBar = findViewById(R.id.side_bar);
        dialogHint = findViewById(R.id.dialog);
        hintText = findViewById(R.id.hint);

        // Flag 0, 1 and 2 each pick their own hint, and any other value falls through to the
        // destination hint.
        int flag = getIntent().getIntExtra("flag", 0);
        String hintTxt;
        if (flag == 0) {
            hintTxt = "请选择您的上车点";
        } else if (flag == 1) {
            hintTxt = "请选择您的下车点";
        } else if (flag == 2) {
            hintTxt = "请选择您的出发地";
        } else {
            hintTxt = "请选择您的目的地";
        }

        hintText.setText(hintTxt);

        initListeners();

        loadStations();
    }


    private void initListeners() {

        sideBar.setTextView(dialogHint);

        cancelView.setOnClickListener(this::onBackClick);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters from the full list, so deleting characters widens the
                // results again.
                filterStations(s.toString());
            }
        });

        initRecyclerView();
    }

    private void onBackClick(View view) {
        finish();
    }

    public void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        stationList.setLayoutManager(layoutManager);
        stationList.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator stops when the request finishes (see requestStations).
                loadStations();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Only pull-to-refresh is used, so the empty onLoadMore is never needed.
        stationList.setLoadMoreEnable(false);

        adapter = new SortAdapter(this);
        adapter.setOnItemClickListener(this::onStationSelected);

        stationList.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(letter -> {
            //该字母首次出现的位置
            scrollToLetter(layoutManager, letter);
        });
    }

    private void onStationSelected(View view, Station station) {
        Intent intent = new Intent();
        // The caller reads the chosen station from the result intent under the key "station".
        intent.putExtra("station", station);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void scrollToLetter(LinearLayoutManager layoutManager, String letter) {
        // Uses only the first character of the touched letter. A result of -1 means the letter has
        // no station, and the list does not move.
        int position = adapter.findPositionOfLetter(letter.charAt(0));
        if (position != -1) {
            // An offset of 0 places the first station for that letter at the top of the list.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void loadStations() {
        // A new comparator is created on each load and is shared with filterStations.
        comparator = new StationComparator();
        requestStations();
    }


    private void requestStations() {
        Observable<List<Station>> observable = ApiClient.getInstance().createApi(AppConfig.HOST, PincheService.class)
                .getStations()
                .compose(new ResponseTransformer<>())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnTerminate(() -> stationList.stopRefresh())
                .subscribeOn(rx.schedulers.Schedulers.io());

        rxManager.add(observable
                .subscribe(new ProgressSubscriber<>(this, false, false, list -> showStations(list))));
    }

    private void showStations(List<Station> result) {

        // An empty or missing result only shows a toast. The previous list, adapter contents and
        // side bar stay unchanged.
        if (result == null || result.size() == 0) {
            ToastUtil.showMessage(this, "暂未开通任何上下车点");
        } else {
            stations = result;
            // Sorts in place, and stations refers to the same list, so the stored copy is sorted
            // too.
            Collections.sort(result, comparator);
            adapter.setStations(result);

            StringBuilder sideBuilder = new StringBuilder();
            for (int i = 0; i < result.size(); ++i) {

                Station station = result.get(i);
                // The contains check on the joined text skips letters already added, and the
                // sorted list keeps them in order. For letters A, A, B the builder holds "A,B,"
                // and split gives [A, B], because split drops the trailing empty piece.
                if (!sideBuilder.toString().contains(station.firstLetter)) {
                    sideBuilder.append(station.firstLetter).append(",");
                }

            }
            String[] indexToken = sideBuilder.toString().split(",");
            sideBar.setLetters(indexToken);
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    private void filterStations(String filterStr) {
        if (stations == null || stations.size() == 0) {
            return;
        }

        List<Station> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows the whole stored list again.
            filterDateList = stations;
        } else {
            filterDateList.clear();
            for (Station station : stations) {
                String name = station.stationName;
                // A station matches if its name contains the query, or if its pinyin starts with
                // the query as written, in lower case or in upper case. The query's own case is
                // never changed.
                if (name.contains(filterStr)
                        || PinyinUtil.getPinyin(name).startsWith(filterStr)
                        || PinyinUtil.getPinyin(name).toLowerCase().startsWith(filterStr)
                        || PinyinUtil.getPinyin(name).toUpperCase().startsWith(filterStr)) {
                    filterDateList.add(station);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, comparator);
        adapter.setSortedStations(filterDateList);
    }


    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
