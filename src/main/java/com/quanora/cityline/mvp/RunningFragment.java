package com.quanora.cityline.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.entity.CitylineOrder;
import com.quanora.cityline.R;

import java.text.DecimalFormat;

/**
 * The bottom panel of an intercity order: the run, the stations, the tickets and fare, the driver
 * and car once one is sent, a button to fit the map to the trip and, until the trip starts, one to
 * cancel. An order handed before the view exists is shown when it is made.
 */
public class RunningFragment extends Fragment {

    private ActFragmentBridge bridge;
    private CitylineOrder order;

    private TextView lineText;
    private TextView stationText;
    private TextView ticketText;
    private TextView driverText;
    private View cancelButton;

    public void setFragmentBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cityline_running, container, false);
        lineText = view.findViewById(R.id.line_text);
        stationText = view.findViewById(R.id.station_text);
        ticketText = view.findViewById(R.id.ticket_text);
        driverText = view.findViewById(R.id.driver_text);
        cancelButton = view.findViewById(R.id.cancel_order);
        view.findViewById(R.id.loc_refresh).setOnClickListener(v -> bridge.locRefresh());
        cancelButton.setOnClickListener(v -> bridge.cancelOrder());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (order != null) {
            showOrder(order);
        }
    }

    public void showOrder(CitylineOrder order) {
        this.order = order;
        if (lineText == null) {
            return;
        }
        lineText.setText(order.lineName == null ? "" : order.lineName + " " + order.bookTime);
        stationText.setText(order.startAddress + " → " + order.endAddress);
        ticketText.setText(order.ticketNumber + "张 ¥" + new DecimalFormat("0.00").format(order.money));
        if (order.driverId != 0) {
            driverText.setVisibility(View.VISIBLE);
            driverText.setText(order.driverNickName + " " + order.vehicleNo + " " + order.driverPhone);
        } else {
            driverText.setVisibility(View.GONE);
        }
        // The trip can be cancelled until the passenger is on board.
        cancelButton.setVisibility(order.status < 15 ? View.VISIBLE : View.GONE);
    }
}
