/*
 * Searches carpool schedules between two stations on one day and lists them for booking. Loading
 * starts once the fragment's arguments (day, start and end station) are set: loadData and
 * pull-to-refresh both go through onLazyStop, which fetches the schedules off the main thread and
 * passes them to showBanciList on the main thread. showBanciList flattens the nested response into
 * one flat list of QueryLineListBean items and gives it to the adapter. Taps on a list item either
 * dial the company phone or open the booking screen, chosen by the item's model value.
 */
package com.garvoza.pinche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evterel.common.activity.SeatSelectActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.Station;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxLazyFragment;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.activity.CreateActivity;
import com.garvoza.pinche.adapter.BanciInfoAdapter;
import com.garvoza.pinche.entity.BanciResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 拼车的班次 fragment
 */
public class BanciInfoFragment extends RxLazyFragment {

    SwipeRecyclerView recyclerView;
    BanciInfoAdapter adapter;
    TextView noTicketView;
    TextView callServerView;

    String day;
    Station startStation;
    Station endStation;

    /**
     * Caches the three arguments in fields. onLazyStop and showBanciList read startStation and
     * endStation directly, so arguments must be supplied before the first load. A null bundle
     * leaves the fields unchanged.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            day = args.getString("day");
            startStation = (Station) args.getSerializable("startStation");
            endStation = (Station) args.getSerializable("endStation");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pinche_banci;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        recyclerView = findView(R.id.swipe_recycler_view);
        noTicketView = findView(R.id.no_ticket);
        callServerView = findView(R.id.tv_call_server);

        // Pull-to-refresh repeats the same network request as the first load. Load-more has no
        // body and is switched off just below, so the whole result always arrives in one page.
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                onLazyStop();
            }

            @Override
            public void onLoadMore() {

            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadMoreEnable(false);

        adapter = new BanciInfoAdapter(getActivity());
        adapter.setListener(this::onBanciClicked);
        recyclerView.setAdapter(adapter);

        callServerView.setOnClickListener(v -> callCompany(v));
    }

    /**
     * Handles both kinds of list taps. A tap on the call-server view inside the list dials the
     * company telephone, or shows a toast when there is no company info or its number is empty.
     * Any other tap opens a booking screen: model value 2 goes to SeatSelectActivity with type
     * "carpool", and every other model goes to CreateActivity under the key "banciInfo".
     */
    private void onBanciClicked(View view, QueryLineListBean bean) {
        if (view.getId() == R.id.itemPincheBanciInfoFooterTvCallServer) {
            if (EmUtil.getCompanyInfo() == null
                    || TextUtils.isEmpty(EmUtil.getCompanyInfo().telephone)) {
                ToastUtil.showMessage(getActivity(), "电话号码为空");
            } else {
                PhoneUtil.call(getActivity(), EmUtil.getCompanyInfo().telephone);
            }
        } else {
            Intent intent = new Intent();
            if (bean.model == 2) {
                intent.setClass(getContext(), SeatSelectActivity.class);
                intent.putExtra("queryLineListBean", bean);
                intent.putExtra("type", "carpool");
                startActivity(intent);
            } else {
                intent.setClass(getContext(), CreateActivity.class);
                intent.putExtra("banciInfo", bean);
                startActivity(intent);
            }
        }
    }

    /**
     * Does the same telephone check as the in-list call button, but for the standalone view that
     * showBanciList reveals when there are no schedules.
     */
    private void callCompany(View view) {
        if (EmUtil.getCompanyInfo() == null
                || TextUtils.isEmpty(EmUtil.getCompanyInfo().telephone)) {
            ToastUtil.showMessage(getActivity(), "电话号码为空");
        } else {
            PhoneUtil.call(getActivity(), EmUtil.getCompanyInfo().telephone);
        }
    }

    @Override
    protected void loadData() {
        onLazyStop();
    }

    /**
     * Builds the schedule request from the start id, end id and day. It runs on the io scheduler
     * and delivers on the main thread, because showBanciList touches views. The subscription is
     * added to rxManager. On error only the refresh indicator is stopped, so the items already
     * shown stay in place.
     */
    @Override
    protected void onLazyStop() {
        Observable<List<BanciResult>> observable = ApiClient.getInstance()
                .createApi(AppConfig.baseUrl, PincheService.class)
                .getBanciInfo(startStation.id, endStation.id, day)
                .compose(new ResponseTransformer())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io());
        rxManager.add(observable.subscribe(new ProgressSubscriber<List<BanciResult>>(getActivity(), false, false, new HaveErrSubscriberListener<List<BanciResult>>() {
            @Override
            public void onNext(List<BanciResult> list) {
                showBanciList(list);
            }

            @Override
            public void onError(int code) {
                recyclerView.complete();
            }
        })));
    }

    /**
     * Always stops the refresh indicator first, so it ends on both empty and non-empty results. A
     * new list is built and passed to setItems each time, so earlier items are replaced, not
     * appended.
     */
    public void showBanciList(List<BanciResult> results) {
        recyclerView.complete();
        List<QueryLineListBean> banciList = new ArrayList<>();
        banciList.clear();
        if (results != null && results.size() != 0) {
            // Carries the previous lineId across both loops, including from one result group to
            // the next. For lineIds 5, 5, 7 the showTitle values come out true, false, true.
            // Starting at 0 gives the first item a title unless its lineId is 0.
            long lastLineId = 0;
            for (BanciResult result : results) {
                for (BanciResult.Banci banci : result.scheduleQueryVos) {
                    QueryLineListBean queryLineListBean = new QueryLineListBean();
                    queryLineListBean.markingPrice = banci.markingPrice;
                    queryLineListBean.markingTicket = banci.markingTicket;
                    queryLineListBean.timeSlotId = banci.timeSlotId;
                    queryLineListBean.lineId = banci.lineId;
                    queryLineListBean.lineName = banci.lineName;
                    queryLineListBean.seats = banci.seats;
                    queryLineListBean.seatType = banci.type;
                    queryLineListBean.model = banci.model;
                    // Items with model 2 keep the raw timeSlot string. Other models split timeSlot
                    // on "-": for "08:00-09:30", the text day + " 08:00" becomes startTime and day
                    // + " 09:30" becomes endTime, both parsed with "yyyy-MM-dd HH:mm".
                    if (queryLineListBean.model == 2) {
                        queryLineListBean.timeSlot = banci.timeSlot;
                    } else {
                        queryLineListBean.startTime = TimeUtil.parseTime("yyyy-MM-dd HH:mm", banci.day + " " + banci.timeSlot.split("-")[0]);
                        queryLineListBean.endTime = TimeUtil.parseTime("yyyy-MM-dd HH:mm", banci.day + " " + banci.timeSlot.split("-")[1]);
                    }

                    queryLineListBean.price = banci.ticket;

                    queryLineListBean.showTitle = lastLineId != banci.lineId;

                    // Each item copies the searched start and end stations, so the next screen
                    // gets them with the schedule itself.
                    queryLineListBean.startId = startStation.id;
                    queryLineListBean.startStationName = startStation.stationName;
                    queryLineListBean.startCityCode = startStation.cityCode;
                    queryLineListBean.startLat = startStation.latitude;
                    queryLineListBean.startLng = startStation.longitude;
                    queryLineListBean.startAddress = startStation.address;

                    queryLineListBean.endId = endStation.id;
                    queryLineListBean.endStationName = endStation.stationName;
                    queryLineListBean.endCityCode = endStation.cityCode;
                    queryLineListBean.endLat = endStation.latitude;
                    queryLineListBean.endLng = endStation.longitude;
                    queryLineListBean.endAddress = endStation.address;

                    queryLineListBean.stopTime = banci.stopTime;
                    queryLineListBean.tickets = banci.tickets;
                    banciList.add(queryLineListBean);

                    lastLineId = banci.lineId;
                }
            }
            // A trailing item with model -1 is added only when some results came back. It follows
            // every real schedule, and the standalone no-ticket and call views are hidden.
            QueryLineListBean footItem = new QueryLineListBean();
            footItem.model = -1;
            banciList.add(footItem);
            noTicketView.setVisibility(View.GONE);
            callServerView.setVisibility(View.GONE);
        } else {
            // A null or empty response leaves banciList empty with no trailing item, and shows the
            // no-ticket text and call-server view instead.
            noTicketView.setVisibility(View.VISIBLE);
            callServerView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(banciList);
    }
}
