/*
 * Shows the fee breakdown of one refunded order. The intent supplies a type and an orderId. The
 * list is set up for pull-to-refresh only, and its refresh listener is the only caller of
 * loadRefundDetail. That method picks the pinche or banche endpoint by type and fills the adapter
 * with the response list.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.RefundDetailAdapter;
import com.evterel.common.entity.RefundDetail;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 退款明细
 */

public class RefundDetailActivity extends RxBaseActivity {

    /**
     * Values callers put in the "type" extra. Any other value, including the default 0, matches
     * neither branch in loadRefundDetail, so no request is made.
     */
    public static int BANCHE_TYPE = 100000;
    public static int PINCHE_TYPE = 100001;

    private CusToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private RefundDetailAdapter adapter;

    private int refundType;
    private long orderId;

    @Override
    public void initToolBar() {
        toolbar = (CusToolbar) findViewById(R.id.refund_detail_tb);
        toolbar.setTitle("费用明细");
        toolbar.setLeftBack(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_refund_detail;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbar = (CusToolbar) findViewById(R.id.refund_detail_tb);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.refund_detail_rv);

        // A missing extra gives 0 for both values: an unknown type and an order id of 0.
        refundType = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getLongExtra("orderId", 0);
        initRecyclerView();
    }

    public void initRecyclerView() {
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadRefundDetail();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Load-more is off because the whole breakdown arrives in one request.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new RefundDetailAdapter(this));
        // The list starts in the refreshing state; data is requested only from onRefresh.
        recyclerView.setRefreshing(true);
    }

    private void loadRefundDetail() {
        // Raw type so either endpoint's observable fits; it stays null for an unknown type.
        Observable observable = null;
        if (refundType == PINCHE_TYPE) {
            observable = ApiClient.getInstance().createApi(AppConfig.COMMON_URL, CommonService.class)
                    .getPincheRefundDetail(orderId);
        } else if (refundType == BANCHE_TYPE) {
            observable = ApiClient.getInstance().createApi(AppConfig.COMMON_URL, CommonService.class)
                    .getBancheRefundDetail(orderId);
        }

        if (observable != null) {
            // subscribeOn applies to the whole upstream even though it comes after observeOn, so
            // the request runs on IO and onNext runs on the main thread.
            rxManager.add(observable.map(new ResponseMapper()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(new ProgressSubscriber(this, false, false, new HaveErrSubscriberListener<RefundDetail>() {
                        @Override
                        public void onNext(RefundDetail refundDetail) {
                            // complete() runs on both success and error, so the refresh indicator
                            // always stops.
                            recyclerView.complete();
                            // Replaces the adapter's items with the response list; it does not
                            // append.
                            adapter.setItems(refundDetail.getDataList());
                        }

                        @Override
                        public void onError(int code) {
                            recyclerView.complete();
                        }
                    })));
        }
    }
}
