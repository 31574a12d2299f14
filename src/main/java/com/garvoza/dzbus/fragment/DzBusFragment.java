/*
 * Shows the bus home screen as a vertical list of airport lines whose first row is always a header
 * item, then fills the rest with hot lines fetched from the server. When the screen loads for a
 * logged-in user, it also fetches running orders and, if one has orderType "custom", raises a
 * blocking dialog that can jump to the order confirm screen. A station picked in another screen
 * comes back through onActivityResult and is handed to the same adapter. Both requests go through
 * rxManager from the base class, run on the io scheduler and deliver their results on the main
 * thread.
 */
package com.garvoza.dzbus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.evterel.common.CommonService;
import com.evterel.common.entity.Station;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.MsgDialog;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.activity.DzBusActivity;
import com.garvoza.dzbus.adapter.AirportLineAdapter;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;


public class DzBusFragment extends RxBaseFragment {

    private RecyclerView recyclerView;
    private AirportLineAdapter adapter;
    private AirportLineBean headerLine;

    /**
     * Kept in a field so the dialog's button callbacks can dismiss it. It is replaced each time a
     * custom order is found.
     */
    private MsgDialog orderDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dz_bus;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recy_airport_line);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        initAdapter();
    }

    @Override
    public void beginLoad() {
        super.beginLoad();

        // Running orders are checked only for a logged-in user, while the hot lines load in every
        // case.
        if (EmUtil.getIsLogin()) {
            checkRunningOrders();
        }
        loadHotLines();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result that carries a "station" extra reaches the adapter. The adapter
            // null check covers a result arriving before initViews has built it.
            if (data.getSerializableExtra("station") != null) {
                Station station = (Station) data.getSerializableExtra("station");
                if (adapter != null) {
                    adapter.setStationForSelection(station);
                }
            }
        }
    }

    private void initAdapter() {
        List<AirportLineBean> lines = new ArrayList<>();

        adapter = new AirportLineAdapter(getContext(), this);
        // The same headerLine object is reused as row 0 of every list given to the adapter. The
        // header therefore shows before the hot lines arrive and stays in place after they do.
        headerLine = new AirportLineBean(0);
        lines.add(headerLine);

        recyclerView.setAdapter(adapter);
        adapter.setLines(lines);
    }


    /**
     * 加载热门路线
     */
    private void loadHotLines() {

        // The hot lines request is added to rxManager. The ProgressSubscriber callback casts the
        // result to a list of AirportLineBean before showing it.
        rxManager.add(
                ApiClient.getInstance().createApi(AppConfig.HOST, BusService.class)
                        .getHotLines()
                        .compose(new ResponseTransformer())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ProgressSubscriber(getContext(), false, false, list -> {
                                    showLines((List<AirportLineBean>) list);
                                })
                        )
        );
    }

    private void showLines(List<AirportLineBean> lines) {
        // A null or empty reply keeps the current header-only list rather than clearing it.
        if (lines == null || lines.size() == 0) {
            return;
        }
        // The server list is modified in place so that the header sits at index 0 and the hot
        // lines follow it.
        lines.add(0, headerLine);
        adapter.setLines(lines);
    }


    private void checkRunningOrders() {
        // Fetches running orders of type "country". Only the first matching order is acted on.
        rxManager.add(
                ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                        .getRunningOrders("country")
                        .compose(new ResponseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ProgressSubscriber(getContext(), false, false, new NoErrSubscriberListener() {
                            @Override
                            public void onNext(Object o) {
                                List<QuanoraBaseOrder> list = (List<QuanoraBaseOrder>) o;
                                checkOrders(list);
                            }

                            private void checkOrders(List<QuanoraBaseOrder> list) {
                                // The break after the first "custom" order ensures that at most
                                // one dialog is built and shown per reply.
                                for (QuanoraBaseOrder order : list) {
                                    if (TextUtils.equals(order.orderType, "custom")) {
                                        //如果有的话
                                        orderDialog = new MsgDialog.Builder(getContext())
                                                .setTitle("订单状态")
                                                .setMessage("检测到未完成的订单")
                                                .setPositiveButton("前往", () -> openOrder(order))
                                                .setNegativeButton("取消", () -> dismissDialog())
                                                .create();
                                        // The dialog is not cancelable, so the user has to press
                                        // one of its two buttons to close it.
                                        orderDialog.cancelable(false).showDialog();
                                        break;
                                    }
                                }
                            }

                            private void openOrder(QuanoraBaseOrder order) {
                                Intent intent = new Intent(getContext(), DZBusConfirmOrderActivity.class);
                                // This path hands the confirm screen type 1 and an order id, while
                                // QueryBusFragment passes a queryLineListBean instead.
                                intent.putExtra("type", 1);
                                intent.putExtra("order_id", order.id);
                                startActivity(intent);
                                // The host is finished only when it is a DzBusActivity, so back
                                // from the order screen skips this list.
                                if (activity != null && activity instanceof DzBusActivity) {
                                    activity.finish();
                                }
                                // The dialog is dismissed after the new screen is started and the
                                // host is finished.
                                orderDialog.dismissDialog();
                            }

                            private void dismissDialog() {
                                orderDialog.dismissDialog();
                            }
                        }))
        );
    }

}
