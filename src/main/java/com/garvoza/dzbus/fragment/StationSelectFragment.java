/*
 * Shows one tab of stations taken from its arguments, with a "top" mode that only marks a selected
 * station and a second mode that also sets a limit position from the top tab's index. The adapter
 * exists only after onCreateView, so getSelectedPosition, selectPosition and a click listener set
 * early fall back to defaults or are applied when initList builds the adapter.
 */
package com.garvoza.dzbus.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evterel.common.StationBean;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.DialogQueryStationAdapter;

import java.util.ArrayList;

public class StationSelectFragment extends Fragment {
    private ArrayList<StationBean> stations;
    private RecyclerView recyclerView;
    private DialogQueryStationAdapter adapter;
    private DialogQueryStationAdapter.OnItemClickListener itemClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_select, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_query_station_rv);
        initList();
        return view;
    }

    /**
     * Returns -1 while the view, and with it the adapter, has not been created yet.
     */
    public int getSelectedPosition() {
        if (adapter != null) {
            return adapter.getSelectedPosition();
        }
        return -1;
    }

    /**
     * The listener is passed to the adapter in initList, or at once when a restored tab has its
     * view already.
     */
    public void setOnItemClickListener(DialogQueryStationAdapter.OnItemClickListener listener) {
        // The listener is stored so that initList can still attach it when it is set before the
        // adapter exists.
        this.itemClickListener = listener;
        if (adapter != null) adapter.setOnItemClickListener(listener);
    }

    /**
     * Despite its name, this updates the adapter's limit position, not its selected position, and
     * it does nothing before the view exists.
     */
    public void selectPosition(int position) {
        if (adapter != null) {
            adapter.setLimitPosition(position);
        }
    }

    private boolean isTop;

    private void initList() {
        // The arguments must be set before the view is created. A missing index reads as -1.
        isTop = getArguments().getBoolean("isTop", false);
        stations = getArguments().getParcelableArrayList("data");
        int topIndex = getArguments().getInt("topIndex", -1);
        int downIndex = getArguments().getInt("downIndex", -1);
        adapter = new DialogQueryStationAdapter(getContext());
        adapter.setStations(stations);
        adapter.setTopMode(isTop);
        if (itemClickListener != null) adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Top mode selects topIndex. The other mode limits the list at topIndex and selects
        // downIndex.
        if (isTop) {
            adapter.setSelectedPosition(topIndex);
        } else {
            adapter.setLimitPosition(topIndex);
            adapter.setSelectedPosition(downIndex);
        }
        // The cast holds because a RecyclerView starts with a DefaultItemAnimator. Turning off
        // change animations stops changed rows from cross-fading when the selection moves.
        recyclerView.setAdapter(adapter);
        ((DefaultItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
    }
}
