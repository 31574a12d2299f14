/*
 * An order form for seats that were already chosen. It shows the line's stations and times in a
 * header and lets the user attach one passenger per seat, then submits either a country bus order
 * or a carpool order. initViews reads the intent extras first, because the header and footer
 * builders read queryLine, price and type. Passengers come back from PassengerSelectActivity
 * (request 16, result 17) and fill the adapter, and removing them swaps the add-passenger header
 * back out. submitOrder checks the agreement tick, the phone number and that the passenger count
 * equals the seat count before posting, and handleOrderCreated closes the screens between this one
 * and the main activity and routes to the next screen.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.CommonHelper;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.PassengerAdapter;
import com.evterel.common.entity.MapPositionModel;
import com.evterel.common.entity.PassengerBean;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.SeatBean;
import com.evterel.component.AppConfig;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.AppManager;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeMenuLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SeatOrderInfoActivity extends RxBaseActivity {
    private CusToolbar toolbar;
    private ArrayList<SeatBean> seats;
    private QueryLineListBean queryLine;
    private RecyclerView recyclerView;
    /**
     * Holds the chosen passengers; submitOrder compares its size against seats and sends its data
     * as JSON.
     */
    private BaseQuickAdapter<PassengerBean, BaseViewHolder> passengerAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_seat_order_info;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * The price is read from the "prise" key and is 0.0 when that key is missing. A null or
     * different type makes isCountryLine false, because TextUtils.equals handles null.
     */
    private void readIntentExtras() {
        seats = (ArrayList<SeatBean>) getIntent().getSerializableExtra("data");
        queryLine = (QueryLineListBean) getIntent().getSerializableExtra("queryLineListBean");
        price = getIntent().getDoubleExtra("prise", 0.0);
        type = getIntent().getStringExtra("type");
        isCountryLine = TextUtils.equals(type, "country");
    }
    @Override
    public void initViews(Bundle savedInstanceState) {
        readIntentExtras();

        recyclerView = (RecyclerView) findViewById(R.id.seatOrderRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        passengerAdapter = new PassengerAdapter(2);
        passengerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.itemPassengerSelectContentTvDelete) {

                    // The passenger at the tapped position is removed. Once the list is empty, the
                    // add-passenger header is removed and header is set to null, so the empty view
                    // (the 100dp add-passenger view) takes its place.
                    adapter.getData().remove(adapter.getData().get(position));
                    if (adapter.getData().size() == 0) {
                        //删除头部
                        if (null != header) {
                            adapter.removeHeaderView(header);
                            header = null;
                        }
                    }
                    // Adapter positions count header views, so the header count is added to reach
                    // the row's swipe layout before it is closed.
                    SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) adapter.getViewByPosition(recyclerView, position + adapter
                            .getHeaderLayoutCount(), R.id.itemPassengerSelectContentSml);
                    swipeMenuLayout.close();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The info header and footer are attached first. setHeaderFooterEmpty(true, true) keeps
        // both visible while the empty view stands in for the missing passengers.
        passengerAdapter.addHeaderView(createInfoHeader());
        passengerAdapter.addFooterView(createFooterView());
        passengerAdapter.setEmptyView(createAddPassengerHeader(true));
        passengerAdapter.setHeaderFooterEmpty(true, true);
        recyclerView.setAdapter(passengerAdapter);
    }

    /**
     * The same add-passenger layout serves two roles: with isStart true it is the 100dp empty
     * view, and with false it keeps its inflated height and becomes the header.
     */
    public View createAddPassengerHeader(boolean isStart) {
        View view = getLayoutInflater().inflate(R.layout.item_passenger_select_header, recyclerView, false);
        view.findViewById(R.id.itemPassengerSelectHeaderV).setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (isStart) {
            layoutParams.height = DensityUtil.dp2px(this, 100);
        }
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the seats and a copy of the current passengers, so it can
                // show the existing choices without sharing the adapter's list.
                Intent intent = new Intent(SeatOrderInfoActivity.this, PassengerSelectActivity.class);
                intent.putExtra("data", seats);
                intent.putExtra("chooseList", new ArrayList(passengerAdapter.getData()));
                // Request code 16 opens the picker, but onActivityResult only checks for result
                // code 17.
                startActivityForResult(intent, 16);
            }
        });
        return view;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, and data is read without a null check, so a result of
        // 17 must carry a "data" list.
        if (resultCode == 17) {
            List<PassengerBean> resultList = (List<PassengerBean>) data.getSerializableExtra("data");
            // setNewData replaces the whole list rather than adding to it.
            passengerAdapter.setNewData(resultList);

            // The add-passenger header is created once and put at index 0, above the info header,
            // so it stays reachable for editing. An existing header is kept as it is.
            if (header == null) {
                header = createAddPassengerHeader(false);
                passengerAdapter.addHeaderView(header, 0);
            }
        }
    }

    @NonNull
    public View createFooterView() {
        View view = getLayoutInflater().inflate(R.layout.item_seat_order_info_footer, recyclerView, false);
        // These lookups fill the fields that submitOrder reads later, so the footer must be built
        // before the submit button can be tapped.
        footerFrame = view.findViewById(R.id.itemPassengerSelectHeaderFl);
        couponView = view.findViewById(R.id.seatOrderInfoTvCoupon);
        descEdit = view.findViewById(R.id.seatOrderInfoEtDesc);
        contactIcon = view.findViewById(R.id.seatOrderInfoIvContact);
        contactView = view.findViewById(R.id.seatOrderInfoTvContact);
        cancelDescView = view.findViewById(R.id.seatOrderInfoTvCancelDesc);
        passInfoView = view.findViewById(R.id.seatOrderInfoTvPassInfo);
        priceView = view.findViewById(R.id.seatOrderInfoTvPrice);
        submitButton = view.findViewById(R.id.seatOrderInfoBt);

        // The agreement starts ticked; each tap on the icon flips it, and submitOrder refuses to
        // post while it is unticked.
        contactIcon.setSelected(true);
        contactIcon.setOnClickListener(v -> {
            contactIcon.setSelected(!contactIcon.isSelected());
        });
        // One listener serves all three links. Each link picks a title resource and a page key,
        // and country lines use their own page keys.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String startUrl = "";
                int warningTitleRes = 0;
                if (v.getId() == R.id.seatOrderInfoTvPassInfo) {
                    warningTitleRes = R.string.passengerCreateOrderNotes;
                    startUrl = isCountryLine ? "passengerCreateCountryOrderNotes" : "passengerCreateCarpoolOrderNotes";
                } else if (v.getId() == R.id.seatOrderInfoTvCancelDesc) {
                    warningTitleRes = R.string.passengerRefund;
                    startUrl = isCountryLine ? "passengerCountryRefund" : "passengerCarpoolRefund";
                } else if (v.getId() == R.id.seatOrderInfoTvContact) {
                    warningTitleRes = R.string.passengerOrderService;
                    startUrl = isCountryLine ? "passengerCreateCountryOrderService" : "passengerCreateCarpoolOrderService";
                }
                WebActivity.goWebActivity(SeatOrderInfoActivity.this, warningTitleRes, startUrl);

            }
        };

        contactView.setOnClickListener(listener);
        cancelDescView.setOnClickListener(listener);
        passInfoView.setOnClickListener(listener);

        // The price is appended as a double, so an extra of 25 shows as "¥ 25.0".
        priceView.setText("¥ " + price);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        return view;
    }

    private boolean isCountryLine;

    private String type;
    private TextView startStationView;
    private TextView endStationView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView descView;
    private FrameLayout footerFrame;
    private View header;
    private TextView startStationChooseView;
    private TextView endStationChooseView;
    private EditText phoneEdit;
    private TextView seatInfoView;
    private TextView couponView;
    private EditText descEdit;
    private ImageView contactIcon;
    private TextView contactView;
    private TextView cancelDescView;
    private TextView passInfoView;
    private TextView priceView;
    private Button submitButton;
    private double price;

    /**
     * The checks run in order (agreement, then phone, then passenger count), and the first one
     * that fails shows its toast and stops.
     */
    public void submitOrder() {
        if (!contactIcon.isSelected()) {
            ToastUtil.showMessage(this, "请阅读并同意《用户服务协议》");
            return;
        }
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtil.showMessage(this, "请输入联系电话");
            return;
        }
        // There must be exactly one passenger per seat: with 3 seats and 2 passengers, no request
        // is sent and the message asks for 3 passengers.
        if (passengerAdapter.getData().size() == seats.size()) {
            Observable observable;
            if (isCountryLine) {
                // A country order uses the line's start, end and ids with fixed "passenger" and
                // "custom" values; passengers and seats are sent as Gson JSON strings.
                observable = ApiClient.getInstance().createApi(AppConfig.URL_CENTER, CommonService.class)
                        .createDzBusOrder(queryLine.startId, queryLine.endId,
                                queryLine.id, "passenger", queryLine.lineId, 0,
                                phoneEdit.getText().toString(), descEdit.getText().toString(),
                                "custom", new Gson().toJson(passengerAdapter.getData()), new Gson().toJson(seats));
            } else {
                long companyId = EmUtil.getCompanyId();
                // A carpool order needs a nonzero company id; when the id is zero, nothing is
                // sent.
                if (companyId == 0) {
                    ToastUtil.showMessage(this, "该地暂无服务区域");
                    return;
                }

                // The carpool order sends a two-point station list: the start with type 1, then
                // the end with type 3, both with sort 0.
                List<MapPositionModel> stationList = new ArrayList<>();
                MapPositionModel startPositionModel = new MapPositionModel();
                startPositionModel.setAddress(queryLine.startAddress);
                startPositionModel.setLatitude(queryLine.startLat);
                startPositionModel.setLongitude(queryLine.startLng);
                startPositionModel.setSort(0);
                startPositionModel.setType(1);
                stationList.add(startPositionModel);

                MapPositionModel endPositionModel = new MapPositionModel();
                endPositionModel.setAddress(queryLine.endAddress);
                endPositionModel.setLatitude(queryLine.endLat);
                endPositionModel.setLongitude(queryLine.endLng);
                endPositionModel.setSort(0);
                endPositionModel.setType(3);

                stationList.add(endPositionModel);

                observable = ApiClient.getInstance().createApi(AppConfig.URL_CENTER, CommonService.class)
                        .createCarpoolOrder(queryLine.timeSlotId, queryLine.startId, queryLine.endId, 1, phoneEdit.getText().toString()
                                , companyId, new Gson().toJson(stationList), descEdit.getText().toString(), "passenger", new Gson().toJson(passengerAdapter.getData()), new Gson().toJson(seats));
            }

            // Both kinds of order go through the same transformer and thread setup, and the result
            // is delivered as the new order id (a Long).
            rxManager.add(observable.compose(new ResponseTransformer()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgressSubscriber(this, true, false, new NoErrSubscriberListener<Long>() {
                        @Override
                        public void onNext(Long id) {
                            handleOrderCreated(id);
                        }
                    })));
        } else {
            ToastUtil.showMessage(this, "请选择" + seats.size() + "位乘客");
        }
    }

    /**
     * The order id is forwarded under "order_id" with type 1 for a country order, or under
     * "orderId" for a carpool order. AppManager is asked to finish the activities between this one
     * and the main activity before this screen finishes itself.
     */
    public void handleOrderCreated(Long id) {
        RequestUtil.requestCityCount();
        AppManager.getInstance().finishActivitiesBetween(this, CommonHelper.getMainActivityClass());
        if (isCountryLine) {
            ARouter.getInstance().build("/dzbus/DZBusConfirmOrderActivity")
                    .withLong("order_id", id)
                    .withInt("type", 1)
                    .navigation();
            finish();
        } else {
            ARouter.getInstance().build("/pinche/CreateInfoActivity")
                    .withLong("orderId", id)
                    .navigation();
            finish();
        }

    }

    @NonNull
    public View createInfoHeader() {
        View view = getLayoutInflater().inflate(R.layout.item_seat_order_info_header, recyclerView, false);

        startStationView = view.findViewById(R.id.seatOrderInfoTvStartStation);
        endStationView = view.findViewById(R.id.seatOrderInfoTvEndStation);
        startTimeView = view.findViewById(R.id.seatOrderInfoTvStartTime);
        endTimeView = view.findViewById(R.id.seatOrderInfoTvEndTime);
        descView = view.findViewById(R.id.seatOrderInfoTvDesc);
        startStationChooseView = view.findViewById(R.id.seatOrderInfoTvStartStationChoose);
        endStationChooseView = view.findViewById(R.id.seatOrderInfoTvEndStationChoose);
        phoneEdit = view.findViewById(R.id.seatOrderInfoEtPhone);
        // The contact phone is prefilled from the saved "passenger_phone" preference when one
        // exists.
        String phone = XApp.getPreferences().getString("passenger_phone", "");
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(XApp.getPreferences().getString("passenger_phone", ""));
        }
        seatInfoView = view.findViewById(R.id.seatOrderInfoTvHaveSeatInfo);

        startStationView.setText(queryLine.startStationName);

        endStationView.setText(queryLine.endStationName);

        startStationChooseView.setText(queryLine.startAddress);
        // Country lines clear the compound drawables on both station pickers.
        if (TextUtils.equals(type, "country")) {
            startStationChooseView.setCompoundDrawables(null, null, null, null);
        }
        endStationChooseView.setText(queryLine.endAddress);
        if (TextUtils.equals(type, "country")) {
            endStationChooseView.setCompoundDrawables(null, null, null, null);
        }

        // The times are in seconds and are turned into milliseconds. The L suffix keeps the
        // product a long, so 3,000,000 s gives 3,000,000,000 ms, which is past the int limit.
        startTimeView.setText(TimeUtil.getTime("HH:mm", queryLine.departureTime * 1000L));
        endTimeView.setText(TimeUtil.getTime("HH:mm", queryLine.arriveTime * 1000L));

        // Only country lines show the departure date, written as month, day and weekday after
        // "出发日期:"; carpool lines hide that row.
        if (TextUtils.equals(type, "country")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(queryLine.departureTime * 1000L);
            descView.setVisibility(View.VISIBLE);
            descView.setText("出发日期:" + TimeUtil.getTime("MM月dd日 ", queryLine.departureTime * 1000L) + TimeUtil.getWeekDayXingqi(calendar));
        } else {
            descView.setVisibility(View.GONE);
        }

        seatInfoView.setText(buildSeatInfoText());
        seatInfoView.setSelected(true);
        return view;
    }

    /**
     * The seat descriptions are joined with "; " and no separator follows the last one, e.g. three
     * seats give "A; B; C"; an empty seat list gives "".
     */
    private String buildSeatInfoText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < seats.size(); i++) {
            sb.append(seats.get(i).getDescAndSeatInfo());
            if (i != seats.size() - 1) {
                sb.append("; ");
            }
        }
        return sb.toString();
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        // The toolbar is looked up after super.initToolBar(), and its back icon only finishes this
        // screen.
        toolbar = (CusToolbar) findViewById(R.id.seatOrderInfoCtb);
        toolbar.setTitle("订单信息")
                .setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
