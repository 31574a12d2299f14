/*
 * Builds the carpool search screen: the user picks a start station, an end station and a travel
 * day, then opens BanciInfoActivity with those three values. Both stations are chosen through
 * WeilanActivity using one request code. onActivityResult tells them apart by the returned "flag"
 * and enables the query button once both are set. Each beginLoad reloads the list of preset
 * airlines, and a tap on one jumps straight to the schedule list. When the user is logged in,
 * beginLoad also checks for carpool orders still in progress and offers to resume the first one.
 */
package com.garvoza.pinche.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.CommonHelper;
import com.evterel.common.CommonService;
import com.evterel.common.entity.AirLine;
import com.evterel.common.entity.Station;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.garvoza.pinche.R;
import com.garvoza.pinche.activity.BanciInfoActivity;
import com.garvoza.pinche.activity.CreateInfoActivity;
import com.garvoza.pinche.activity.PincheMainActivity;
import com.garvoza.pinche.activity.WeilanActivity;
import com.garvoza.pinche.adapter.AirLineAdapter;

import java.util.Calendar;
import java.util.List;

import rx.Observable;

public class PinCheFragment extends RxBaseFragment {

    TextView startView;
    TextView endView;
    TextView timeView;
    Button queryButton;

    LinearLayout airLineContainer;

    Station startStation;
    Station endStation;

    RecyclerView airLineRecyclerView;

    /**
     * Holds the chosen day as "MM月dd日" text, starting with today. This exact string is passed as
     * "day" to BanciInfoActivity.
     */
    private String date;
    private AlertDialog orderDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pin_che;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        startView = contentView.findViewById(R.id.chose_start);
        endView = contentView.findViewById(R.id.chose_end);
        timeView = contentView.findViewById(R.id.chose_time);
        queryButton = contentView.findViewById(R.id.query_line);

        airLineContainer = contentView.findViewById(R.id.airline_con);
        airLineRecyclerView = contentView.findViewById(R.id.recycler_view);

        startView.setOnClickListener(v -> onStartClick(v));
        endView.setOnClickListener(v -> onEndClick(v));
        date = TimeUtil.getTime("MM月dd日", System.currentTimeMillis());
        timeView.setText(date + " " + TimeUtil.getWeekDayXingqi(Calendar.getInstance()));
        timeView.setOnClickListener(v -> showDatePicker(v));
        queryButton.setOnClickListener(v -> onQueryClick(v));
    }

    /**
     * 选择起始地点
     */
    private void onStartClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }
        // Flag 0 marks a start-station pick. Both pickers share request code 18, and the result is
        // routed by the flag WeilanActivity returns, not by the request code.
        Intent intent = new Intent(getContext(), WeilanActivity.class);
        intent.putExtra("flag", 0);
        startActivityForResult(intent, 18);
    }

    /**
     * 选择结束地点
     */
    private void onEndClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }
        // The end picker needs the start station's id, passed as "startStationId", so it refuses
        // to open until a start station is chosen.
        if (startStation == null) {
            ToastUtil.showMessage(getContext(), "请先选择出发地");
            return;
        }
        Intent intent = new Intent(getContext(), WeilanActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("startStationId", startStation.id);
        startActivityForResult(intent, 18);
    }

    /**
     * Only a date can be picked (YEAR_MONTH_DAY), from now up to now plus 6 days. 6*24*60*60*1000L
     * is 518,400,000 ms, worked out in long arithmetic because of the L suffix.
     */
    private void showDatePicker(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }
        new TimePickerDialog.Builder().setCallBack((dialog, millseconds) -> onDateSelected(dialog, millseconds))
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("出发时间")
                .setYearText("年").setMonthText("月").setDayText("日").setHourText("时").setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + 6 * 24 * 60 * 60 * 1000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(com.jzxiang.pickerview.data.Type.YEAR_MONTH_DAY)
                .setThemeColor(ContextCompat.getColor(getContext(), R.color.colorGreen))
                .setWheelItemTextNormalColor(ContextCompat.getColor(getContext(), R.color.colorSub))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(getContext(), R.color.colorBlack))
                .setWheelItemTextSize(12)
                .build()
                .show(getChildFragmentManager(), "");
    }

    /**
     * Replaces date and redraws the label with the weekday of the chosen day, not of today.
     */
    private void onDateSelected(TimePickerDialog dialog, long millseconds) {
        date = TimeUtil.getTime("MM月dd日", millseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        timeView.setText(date + " " + TimeUtil.getWeekDayXingqi(calendar));
    }

    /**
     * Expects both stations to be set. The query button is enabled by onActivityResult or
     * onAirLineSelected only when both are non-null. Picking the same stop twice, for example
     * start id 12 and end id 12, stops here with a toast.
     */
    private void onQueryClick(View v) {
        if (startStation.id == endStation.id) {
            ToastUtil.showMessage(getContext(), "起点站不能与终点站不能为同一上下车点");
            return;
        }
        Intent intent = new Intent(getContext(), BanciInfoActivity.class);
        intent.putExtra("startStation", startStation);
        intent.putExtra("endStation", endStation);
        intent.putExtra("day", date);
        startActivity(intent);
    }

    /**
     * Runs on every beginLoad, so the running-order check and the airline list are repeated each
     * time. The order check is skipped for guests.
     */
    @Override
    public void beginLoad() {
        super.beginLoad();
        Log.e("PinCheFragment", "onVisible");
        if (EmUtil.getIsLogin()) {
            checkRunningOrders();
        }
        loadAirLines();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            int flag = data.getIntExtra("flag", 0);
            if (flag == 0) {
                startStation = (Station) data.getSerializableExtra("station");
                startView.setText(startStation.address);
            } else {
                endStation = (Station) data.getSerializableExtra("station");
                endView.setText(endStation.address);
            }
            if (startStation != null && endStation != null) {
                queryButton.setEnabled(true);
            } else {
                queryButton.setEnabled(false);
            }
        }
    }

    /**
     * Fetches the preset airlines on io and delivers them on the main thread to showAirLines. No
     * error handler is given.
     */
    private void loadAirLines() {
        Observable<List<AirLine>> observable = ApiClient.getInstance().createApi(AppConfig.baseUrl, CommonService.class)
                .getAirLines()
                .compose(new ResponseTransformer())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io());
        rxManager.add(observable.subscribe(new ProgressSubscriber<List<AirLine>>(getContext(), false, false, this::showAirLines)));
    }

    /**
     * A null or empty list hides the whole airline section. Otherwise a new layout manager and
     * adapter are set up on each call, replacing the previous ones.
     */
    private void showAirLines(List<AirLine> airLines) {
        if (airLines == null || airLines.size() == 0) {
            airLineContainer.setVisibility(View.GONE);
        } else {
            airLineContainer.setVisibility(View.VISIBLE);
            airLineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            AirLineAdapter adapter = new AirLineAdapter(getContext());
            adapter.setListener(airLine -> onAirLineSelected(airLine));
            airLineRecyclerView.setAdapter(adapter);
            adapter.setAirLines(airLines);
        }
    }

    /**
     * Takes both stations from the airline, shows their stationName (manual picks show address),
     * and opens the schedule list right away with the current date. Unlike onQueryClick, it does
     * not compare the two station ids.
     */
    private void onAirLineSelected(AirLine airLine) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }
        startStation = airLine.startStationVo;
        endStation = airLine.endStationVo;
        queryButton.setEnabled(true);
        startView.setText(startStation.stationName);
        endView.setText(endStation.stationName);
        Intent intent = new Intent(getContext(), BanciInfoActivity.class);
        intent.putExtra("startStation", startStation);
        intent.putExtra("endStation", endStation);
        intent.putExtra("day", date);
        startActivity(intent);
    }

    /**
     * Asks for running orders of type "carpool" and shows the resume dialog only when the list is
     * non-empty.
     */
    private void checkRunningOrders() {
        Observable<List<QuanoraBaseOrder>> observable = ApiClient.getInstance().createApi(AppConfig.baseUrl, CommonService.class)
                .getRunningOrders("carpool")
                .compose(new ResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        rxManager.add(observable.subscribe(new ProgressSubscriber<List<QuanoraBaseOrder>>(getContext(), false, false, new NoErrSubscriberListener<List<QuanoraBaseOrder>>() {
            @Override
            public void onNext(List<QuanoraBaseOrder> list) {
                showUnfinishedOrderDialog(list);
            }

            public void showUnfinishedOrderDialog(List<QuanoraBaseOrder> orders) {
                if (orders != null && orders.size() != 0) {
                    // Closes any dialog still showing before making a new one, since beginLoad can
                    // run again and would otherwise stack dialogs.
                    if (orderDialog != null && orderDialog.isShowing()) {
                        orderDialog.dismiss();
                    }
                    orderDialog = new AlertDialog.Builder(getContext())
                            .setMessage("您还有订单未完成，是否继续行程?")
                            .setPositiveButton("确定", (di, i) -> goToCreateInfo(orders, di, i))
                            .setNegativeButton("取消", (di, i) -> dismissDialog(di, i))
                            .create();
                    // Back press and outside taps cannot dismiss the dialog, so the user must
                    // choose one of the two buttons.
                    orderDialog.setCanceledOnTouchOutside(false);
                    orderDialog.setCancelable(false);
                    orderDialog.show();
                }
            }

            // Opens only the first running order, by its id. The host activity is finished only
            // when it is a PincheMainActivity.
            private void goToCreateInfo(List<QuanoraBaseOrder> orders, DialogInterface di, int i) {
                Intent intent = new Intent(getContext(), CreateInfoActivity.class);
                intent.putExtra("orderId", orders.get(0).id);
                startActivity(intent);
                di.dismiss();
                if (activity != null && activity instanceof PincheMainActivity) {
                    activity.finish();
                }
            }

            private void dismissDialog(DialogInterface di, int i) {
                di.dismiss();
            }
        })));
    }
}
