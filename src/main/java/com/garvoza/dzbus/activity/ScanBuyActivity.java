/*
 * Shows the schedule described by a ScanPojo passed in the intent and lets the user choose an
 * alighting stop, then continue to ordering. bindViews fills the driver card, picks the seat-limit
 * setting, drops the boarding stop from the stop list and defaults the destination to the last
 * stop left. The buy button opens a bottom sheet of those stops. Picking one updates endStationId
 * and endStationName, and loadBanciInfo fetches the schedule details. openOrder completes them
 * from scanInfo and opens seat selection or order confirmation, depending on the schedule's model.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.StationBean;
import com.evterel.common.activity.SeatSelectActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.ScanPojo;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.view.ScanBuyBottomSheetDialogFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers this screen under the path for ARouter, so it can be opened by path without a class
 * reference.
 */
@Route(path = "/dzbus/ScanBuyActivity")
public class ScanBuyActivity extends RxBaseActivity implements View.OnClickListener {

    private ScanPojo scanInfo;

    private TextView startText;
    private TextView endText;
    private TextView buyBt;

    /**
     * Chosen destination; it defaults to the last remaining stop and changes when a stop is picked
     * in the sheet.
     */
    private long endStationId;
    /**
     * Taken from scheduleVo when model is 2, otherwise from lineVo; a value of 1 makes the ticket
     * text and the buy button ignore the seat count.
     */
    private int restrict;
    private String endStationName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_buy;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ((CusToolbar) findViewById(R.id.scan_buy_ctl)).setLeftBack(this).setTitle("极速购票");

        scanInfo = (ScanPojo) getIntent().getSerializableExtra("data");

        bindViews();
    }

    private void bindViews() {
        ImageView iconIv = findViewById(R.id.scan_buy_iv);
        TextView nameTv = findViewById(R.id.scan_buy_tv_name);
        TextView phoneTv = findViewById(R.id.scan_buy_tv_time);
        TextView msgTv = findViewById(R.id.scan_buy_tv_ticket);
        startText = findViewById(R.id.scan_buy_tv_start);
        endText = findViewById(R.id.scan_buy_tv_end);
        buyBt = findViewById(R.id.scan_buy_tv_buy);
        LinearLayout contentLayout = findViewById(R.id.scan_buy_ll_content);
        LinearLayout emptyLayout = findViewById(R.id.scan_buy_ll_empty);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The portrait URL is IMG_SERVER plus the relative path; it is cropped to a circle and
        // cached on disk with DiskCacheStrategy.ALL.
        Glide.with(this)
                .load(AppConfig.IMG_SERVER + scanInfo.portraitPath)
                .apply(options)
                .into(iconIv);

        nameTv.setText(scanInfo.driverName);
        if (scanInfo.scheduleVo.model == 2) {
            restrict = scanInfo.scheduleVo.restrict;
        } else {
            restrict = scanInfo.lineVo.restrict;
        }
        // isRest 1 hides all content, and in that case no click listener is ever set on the buy
        // button.
        if (scanInfo.isRest == 1) {
            //司机休息
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            phoneTv.setText(scanInfo.scheduleVo.hour);
            if (restrict == 1) {
                msgTv.setText("余票充足");
            } else {
                // Without the restrict-1 setting, the raw seat count is shown as the ticket text.
                msgTv.setText(String.valueOf(scanInfo.scheduleVo.seats));
            }

            //删去上车站点
            for (StationBean station : scanInfo.stationVos) {
                if (station.id == scanInfo.onStationId) {
                    scanInfo.stationVos.remove(station);
                    break;
                }
            }
            // No stop left, or only the boarding one: nothing to buy.
            if (scanInfo.stationVos.isEmpty()) {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

            } else {
                startText.setText(scanInfo.onStationName);
                // Example: stops [B, C, D] with boarding stop B leave [C, D], so the default
                // destination is D.
                endStationName = scanInfo.stationVos.get(scanInfo.stationVos.size() - 1).name;
                endText.setText(endStationName);
                endStationId = scanInfo.stationVos.get(scanInfo.stationVos.size() - 1).id;

                buyBt.setOnClickListener(this);

                // With restrict 1 the button is always enabled; otherwise it is disabled only when
                // seats is exactly 0.
                if (restrict == 1 ) {
                    buyBt.setEnabled(true);
                } else {
                    if (scanInfo.scheduleVo.seats == 0) {
                        buyBt.setEnabled(false);
                    } else {
                        buyBt.setEnabled(true);
                    }
                }


            }
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_icon) {
            finish();
        } else if (v.getId()==R.id.scan_buy_tv_buy){
            showBuySheet();
        } else {
            // Any other click comes from a sheet item, whose view carries its StationBean under
            // R.id.item.
            StationBean stationBean = (StationBean) v.getTag(R.id.item);
            endText.setText(stationBean.name);
            endStationId = stationBean.id;
            endStationName = stationBean.name;

            // Picking a stop goes straight to loading the schedule details, with no separate
            // confirm step.
            loadBanciInfo();
        }
    }

    private void loadBanciInfo() {
        // Sends the boarding stop, the picked destination, and the schedule's line id and own id;
        // the response is unwrapped with map(ResponseMapper) rather than compose.
        Observable<QueryLineListBean> observable = ApiClient.getInstance().createApi(AppConfig.HOST, BusService.class)
                .getBanciInfoByScan(scanInfo.onStationId, endStationId, scanInfo.scheduleVo.lineId, scanInfo.scheduleVo.id)
                .map(new ResponseMapper<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, true, false,
                bean -> ScanBuyActivity.this.openOrder(bean))));
    }

    private void openOrder(QueryLineListBean bean) {
        // Model 2 opens seat selection and adds type "country"; any other model opens
        // DZBusConfirmOrderActivity.
        Intent intent = new Intent(this, scanInfo.scheduleVo.model == 2 ?
                SeatSelectActivity.class : DZBusConfirmOrderActivity.class);

        // Overwrites the fetched bean's ids and names with scan data and the picked stop: the
        // station names are the line's two ends, while the addresses are the actual boarding and
        // alighting stop names.
        bean.id = scanInfo.scheduleVo.id;
        bean.lineId = scanInfo.scheduleVo.lineId;
        bean.startId = scanInfo.onStationId;
        bean.startStationName = scanInfo.lineVo.startStation;
        bean.startAddress = scanInfo.onStationName;
        bean.endId = endStationId;
        bean.endStationName = scanInfo.lineVo.endStation;
        bean.endAddress = endStationName;
        bean.time = scanInfo.scheduleVo.time;
        bean.seats = scanInfo.scheduleVo.seats;
        bean.restrict = restrict;

        intent.putExtra("queryLineListBean", bean);
        if (scanInfo.scheduleVo.model == 2) {
            intent.putExtra("type", "country");
        }
        startActivity(intent);
    }

    private void showBuySheet() {
        // Returns early if the button is disabled, so no sheet opens when seats have run out.
        if (!buyBt.isEnabled()){
            return;
        }

        ScanBuyBottomSheetDialogFragment fragment = new ScanBuyBottomSheetDialogFragment();
        Bundle bundle = new Bundle();
        // Passes the stop list without the boarding stop, and the current destination id.
        bundle.putSerializable("data", scanInfo.stationVos);
        bundle.putLong("id", endStationId);
        fragment.setArguments(bundle);
        fragment.setOnClickListener(this);
        fragment.show(getSupportFragmentManager(), "tag");

    }
}
