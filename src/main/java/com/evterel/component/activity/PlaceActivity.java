/*
 * Searches as the user types and returns the place that is tapped. initViews wires the search box
 * so that every change starts a separate asynchronous PoiSearch. onPoiSearched fills the list only
 * with the answer that matches the current text, and onPlaceClick hands the chosen PoiItem back to
 * the caller and closes the screen.
 */
package com.evterel.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evterel.component.R;
import com.evterel.component.adapter.PlaceAdapter;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;

/**
 * Choosing a place by search: the words typed are searched (Amap's POI search) in the
 * passenger's city, nearest first around the last fix; the place tapped goes back to the caller
 * as the extra "poiItem". Extras: "hint" for the search box, "type" 1 (start) or 2 (end).
 */
public class PlaceActivity extends RxBaseActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Read again when each answer arrives, to tell current results from stale ones.
     */
    private EditText searchEdit;
    private PlaceAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_place;
    }

    @Override
    public void initToolBar() {
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        // A type of 2 gives the end-point title; any other value, including a missing extra (which
        // defaults to 1), gives the start-point title.
        toolbar.setTitle(getIntent().getIntExtra("type", 1) == 2 ? "选择终点" : "选择起点");
        toolbar.setLeftIcon(R.mipmap.center_back_black, v -> finish());
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        searchEdit = findViewById(R.id.place_search);
        searchEdit.setHint(getIntent().getStringExtra("hint"));
        RecyclerView recyclerView = findViewById(R.id.place_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaceAdapter(this);
        adapter.setItemClickListener(this::onPlaceClick);
        recyclerView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after every edit, including one that empties the box, so each keystroke
                // starts a search of its own.
                search(s.toString());
            }
        });
    }

    private void search(String words) {
        EmLoc loc = EmUtil.getLastLoc();
        // The Query is built from words, an empty type and the city of the last stored location,
        // or an empty city when no location is stored yet.
        PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query(words, "", loc == null ? "" : loc.city));
        // The search centre is set only when a location is known.
        if (loc != null) poiSearch.setCentre(new LatLonPoint(loc.latitude, loc.longitude));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // rCode is not looked at here; a failed search simply leaves the list as it was when the
        // result is null.
        if (result == null) return;
        // only the answer to the words still in the box counts
        if (!result.getQuery().getQueryString().equals(searchEdit.getText().toString())) return;
        ArrayList<PoiItem> pois = result.getPois();
        // A result with no POIs clears the list instead of leaving the old entries.
        adapter.setItems(pois == null ? new ArrayList<>() : pois);
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    private void onPlaceClick(PoiItem poi) {
        Intent data = new Intent();
        data.putExtra("poiItem", poi);
        // The result is set before finish so that the caller gets RESULT_OK together with the
        // item; leaving through the toolbar's back icon sets no result.
        setResult(RESULT_OK, data);
        finish();
    }
}
