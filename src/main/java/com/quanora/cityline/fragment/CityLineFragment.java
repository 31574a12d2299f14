/*
 * Search form that collects a start station, an end station and a travel day, then opens
 * BanciInfoActivity with them. Each station picker runs SelectStationActivity for a result, with
 * request code 17 for the start and 18 for the end. onActivityResult stores the returned Station
 * and enables the query button once both stations are set. The date picker, both station pickers
 * and the query go to login when no user is logged in; swapping needs no login.
 */
package com.quanora.cityline.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.common.CommonHelper;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.quanora.cityline.R;
import com.quanora.cityline.activity.BanciInfoActivity;
import com.quanora.cityline.activity.SelectStationActivity;
import com.quanora.cityline.entity.Station;

import java.util.Calendar;

public class CityLineFragment extends RxBaseFragment {

    TextView stationFromView;
    TextView stationToView;
    ImageView swapView;
    TextView goDateView;

    Button queryButton;

    /**
     * Null until SelectStationActivity returns a station for the matching request code.
     */
    Station fromStation;
    Station toStation;

    /**
     * Only the month and the day are kept, with no year, and this string is sent as the day extra.
     */
    String goDate;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_city_line;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        stationFromView = contentView.findViewById(R.id.station_from_tv);
        stationToView = contentView.findViewById(R.id.station_to_tv);
        swapView = contentView.findViewById(R.id.instead_from_to_tv);
        goDateView = contentView.findViewById(R.id.go_date_tv);
        queryButton = contentView.findViewById(R.id.query_line_btn);

        // Defaults to today; the label adds the weekday from the current Calendar.
        goDate = TimeUtil.getTime("MM月dd日", System.currentTimeMillis());
        goDateView.setText(goDate + " " + TimeUtil.getWeekDayXingqi(Calendar.getInstance()));
        goDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EmUtil.getIsLogin()) {
                    CommonHelper.toLogin(getContext());
                } else {
                    // Date wheels span today through six days ahead (86400000 ms a day times 6),
                    // and YEAR_MONTH_DAY hides the hour and minute wheels. The picked millis
                    // update goDate, and a Calendar built from them supplies the weekday for the
                    // label.
                    new TimePickerDialog.Builder()
                            .setCallBack((timePickerView, millseconds) -> {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(millseconds);
                                goDate = TimeUtil.getTime("MM月dd日", millseconds);
                                goDateView.setText(goDate + " " + TimeUtil.getWeekDayXingqi(calendar));
                            })
                            .setCancelStringId("取消")
                            .setSureStringId("确定")
                            .setTitleStringId("出发时间")
                            .setYearText("年")
                            .setMonthText("月")
                            .setDayText("日")
                            .setHourText("时")
                            .setMinuteText("分")
                            .setCyclic(false)
                            .setMinMillseconds(System.currentTimeMillis())
                            .setMaxMillseconds(System.currentTimeMillis() + 86400000L * 6)
                            .setCurrentMillseconds(System.currentTimeMillis())
                            .setType(Type.YEAR_MONTH_DAY)
                            .setThemeColor(ContextCompat.getColor(getContext(), R.color.colorGreen))
                            .setWheelItemTextNormalColor(ContextCompat.getColor(getContext(), R.color.colorSub))
                            .setWheelItemTextSelectorColor(ContextCompat.getColor(getContext(), R.color.colorBlack))
                            .setWheelItemTextSize(12)
                            .build()
                            .show(getChildFragmentManager(), "");
                }
            }
        });

        stationFromView.setOnClickListener(v -> onFromClick(v));
        stationToView.setOnClickListener(v -> onToClick(v));
        swapView.setOnClickListener(v -> onSwapClick(v));
        queryButton.setOnClickListener(v -> onQueryClick(v));
    }

    /**
     * flag 0 and request code 17 mark this pick as the start station in onActivityResult.
     */
    private void onFromClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
        } else {
            Intent intent = new Intent(getContext(), SelectStationActivity.class);
            intent.putExtra("flag", 0);
            startActivityForResult(intent, 17);
        }
    }

    /**
     * flag 1 and request code 18 mark this pick as the end station.
     */
    private void onToClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
        } else {
            Intent intent = new Intent(getContext(), SelectStationActivity.class);
            intent.putExtra("flag", 1);
            startActivityForResult(intent, 18);
        }
    }

    /**
     * With either station unset, the tap does nothing.
     */
    private void onSwapClick(View v) {
        if (fromStation != null && toStation != null) {
            Station tempStation = fromStation;
            fromStation = toStation;
            toStation = tempStation;

            stationFromView.setText(fromStation.stationName);
            stationToView.setText(toStation.stationName);
        }

    }

    /**
     * fromStation and toStation must both be non-null here, because their ids are compared.
     */
    private void onQueryClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
        } else {
            // Equal ids block the search with a toast, and the form stays open.
            if (fromStation.id == toStation.id) {
                ToastUtil.showMessage(getContext(), "起点站不能与终点站不能为同一站点");
            } else {
                Intent intent = new Intent(getContext(), BanciInfoActivity.class);
                intent.putExtra("startStation", fromStation);
                intent.putExtra("endStation", toStation);
                intent.putExtra("day", goDate);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored. A successful result must carry a Station
        // under "station".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 17) {
                fromStation = (Station) data.getSerializableExtra("station");
                stationFromView.setText(fromStation.stationName);
            } else if (requestCode == 18) {
                toStation = (Station) data.getSerializableExtra("station");
                stationToView.setText(toStation.stationName);
            }

            // Once both stations are set, the button stays enabled; nothing here disables it
            // again.
            if (fromStation != null && toStation != null) {
                queryButton.setEnabled(true);
            }
        }
    }

}
