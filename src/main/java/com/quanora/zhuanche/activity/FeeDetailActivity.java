/*
 * Shows the fee breakdown of a ride in a RecyclerView. The data is fetched from the server when
 * the intent carries an orderId, and otherwise comes from a FeeDetailBean passed whole in the
 * intent. initViews picks the source, and loadFeeDetail fetches on an IO thread and delivers on
 * the main thread. Both routes end in showFeeDetail, which flattens the nested bean into one typed
 * row list for DetailAdapter. The orderId field is shared state: -1 means there is no order, and
 * it decides both whether to fetch and whether the adapter is given an id.
 */
package com.quanora.zhuanche.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.adapter.DetailAdapter;
import com.quanora.zhuanche.entity.AdapterBottomBean;
import com.quanora.zhuanche.entity.AdapterHeaderBean;
import com.quanora.zhuanche.entity.AdapterSubBottomBean;
import com.quanora.zhuanche.entity.AdapterSubtitleBean;
import com.quanora.zhuanche.entity.AdapterTitleBean;
import com.quanora.zhuanche.entity.FeeDetailBean;
import com.quanora.zhuanche.entity.FeeDetailListBean;
import com.quanora.zhuanche.entity.FeeDetailListDetailBean;
import com.quanora.zhuanche.entity.KeyValueBean;
import com.quanora.zhuanche.interfaces.IType;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class FeeDetailActivity extends RxBaseActivity {

    private RecyclerView recyclerView;
    private CusToolbar  toolbar;

    /**
     * Holds -1 when the intent has no orderId extra; any other value makes the screen load from
     * the server.
     */
    private long orderId;

    private DetailAdapter adapter;

    /**
     * Read from the isFinish extra and handed to DetailAdapter when it is constructed; this class
     * uses it nowhere else.
     */
    private boolean finishOnExit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fee_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        finishOnExit = getIntent().getBooleanExtra("isFinish", false);
        recyclerView = findViewById(R.id.fee_detail_rv);
        toolbar = findViewById(R.id.fee_detail_ctb);
        toolbar.setTitle("").setLeftIcon(R.mipmap.center_back_black, v -> {
            onBackClick(v);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created empty and attached before any data exists, so an asynchronous
        // result only has to call setItems.
        adapter = new DetailAdapter(this, finishOnExit);

        recyclerView.setAdapter(adapter);

        orderId = getIntent().getLongExtra("orderId", -1);

        // The server route wins: a serialized data extra is ignored whenever an orderId is
        // present. If neither extra is there, the list stays empty.
        if (orderId != -1) {
            loadFeeDetail();
        } else {
            FeeDetailBean data = (FeeDetailBean) getIntent()
                    .getSerializableExtra("data");
            if (data != null) {
                showFeeDetail(data);
            }
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The request runs on Schedulers.io and its result arrives on the main thread, where
     * showFeeDetail touches views. The subscription is added to rxManager with the activity's
     * other subscriptions.
     */
    private void loadFeeDetail() {
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, ZhuancheService.class)
                .getFeeDetail(orderId)
                .compose(new ResponseTransformer())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ProgressSubscriber<>(this, false, false, this::showFeeDetail))
        );
    }

    private void showFeeDetail(FeeDetailBean feeDetailBean) {
        // A null bean builds no rows, so the adapter keeps whatever it showed before.
        if (feeDetailBean == null) {
            ToastUtil.showMessage(this, "");
        } else {
            // Row order is fixed. First comes one header, then each fee group's title row followed
            // by its detail rows, then one row per coupon entry, then one bottom row with budget,
            // charging id and remark. For example, groups with 3 and 1 details plus one coupon
            // give 1 header + 2 titles + 4 details + 1 coupon + 1 bottom = 9 rows.
            List<IType> list = new ArrayList<>();
            AdapterHeaderBean headerBean = new AdapterHeaderBean();
            headerBean.setModelName(feeDetailBean.getModelName());
            list.add(headerBean);

            //整个费用详情集合
            List<FeeDetailListBean> feeDetailLists = feeDetailBean.getFeeDetail();
            for (FeeDetailListBean bean : feeDetailLists) {
                AdapterTitleBean adapterTitleBean = new AdapterTitleBean();
                adapterTitleBean.setKey(bean.getKey());
                adapterTitleBean.setValue(bean.getValue());
                list.add(adapterTitleBean);
                //每条的明细集合
                List<FeeDetailListDetailBean> details = bean.getDetail();
                for (FeeDetailListDetailBean childBean : details) {
                    AdapterSubtitleBean adapterSubtitleBean = new AdapterSubtitleBean();
                    adapterSubtitleBean.setKey(childBean.getDetailName());
                    adapterSubtitleBean.setValue(childBean.getDetailFee());
                    list.add(adapterSubtitleBean);
                }
            }

            //优惠
            for (KeyValueBean couponFee : feeDetailBean.getCouponFee()) {
                AdapterSubBottomBean adapterSubBottomBean = new AdapterSubBottomBean(couponFee.key, couponFee.value, couponFee.fontSize, couponFee.color);
                list.add(adapterSubBottomBean);
            }

            //备注
            AdapterBottomBean adapterBottomBean = new AdapterBottomBean();
            adapterBottomBean.setBudget(feeDetailBean.getBudgetFee());
            adapterBottomBean.setChargingId(feeDetailBean.getChargingId());
            adapterBottomBean.setDesc(feeDetailBean.getRemark());
            list.add(adapterBottomBean);

            // Only the server route has a real id; for a bean passed in the intent, the adapter's
            // order id is left unset.
            if (orderId != -1) {
                adapter.setOrderId(orderId);
            }
            adapter.setModelName(feeDetailBean.getModelName());

            // The order id and model name are set on the adapter before the new list is handed
            // over, so they are already in place when the rows are bound.
            adapter.setItems(list);
        }
    }
}
