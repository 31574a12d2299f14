/*
 * Shows the passenger's coupons in a paged, pull-to-refresh list. When the screen is opened with a
 * service type, a tapped coupon is returned to the caller. Refresh and load-more set pageNum and
 * call requestCoupons, which asks CouponPresenter for that page. The presenter answers through
 * showCouponList, which reads the same pageNum to decide whether to replace the list or append to
 * it. The coupons list holds every page loaded so far and is handed to the adapter after each
 * answer.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.entity.CouonListBean;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.CouponsAdapter;
import com.evterel.personal.contract.CouponContract;
import com.evterel.personal.presenter.CouponPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Route(path = "/personal/SelectCouponActivity")
public class SelectCouponActivity extends RxBaseActivity implements CouponContract.View {

    public SwipeRecyclerView recyclerView;
    private ImageView          emptyImage;
    private CouponsAdapter adapter;

    /**
     * Page index starting at 1, shared by the load listener and showCouponList; it must still hold
     * the requested page when the answer arrives.
     */
    private int                 pageNum  = 1;
    private int                 pageSize = 10;
    private List<CouonListBean> coupons  = new ArrayList<>();

    CouponPresenter presenter;
    /**
     * Stays null when the intent carries no serviceType, and the adapter is then built without a
     * selection listener.
     */
    String serviceType;


    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (getIntent() != null) {
            if (getIntent().getStringExtra("serviceType") != null) {
                serviceType = getIntent().getStringExtra("serviceType");
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(this::onBackClick);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        title.setText("优惠券");
        emptyImage = (ImageView) findViewById(R.id.empty_img);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recyclerView);
        presenter = new CouponPresenter(this, this);

        initList();
    }

    private void onBackClick(View view) {
        finish();
    }

    public void initList() {
        adapter = new CouponsAdapter(this, serviceType);
        // Selection is wired only for a non-blank service type, so only then can onCouponSelected
        // run.
        if (StringUtils.isNotBlank(serviceType)) {
            adapter.setListener(coupon -> onCouponSelected(coupon));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                requestCoupons();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                requestCoupons();
            }
        });
        // Opens the list in its refreshing state as soon as it is set up.
        recyclerView.setRefreshing(true);

    }

    private void onCouponSelected(CouonListBean bean) {
        Intent intent = new Intent();
        // The caller receives the coupon id under "couponId", its name and its value ("8.5折" or "10.0元").
        intent.putExtra("couponId", bean.id);
        intent.putExtra("coupon_text", bean.name);
        // couponType 1 sends the discount followed by 折; any other type sends the deductible
        // amount followed by 元.
        intent.putExtra("coupon_detail", bean.couponType == 1 ? bean.discount + "折" : bean.deductible + "元");
        setResult(RESULT_OK, intent);
        finish();
    }

    public void requestCoupons() {
        // Sends the current pageNum and a page size of 10; the answer comes back through
        // showCouponList.
        presenter.couponList(EmUtil.getPasId(), serviceType, pageNum, pageSize);
    }


    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void showCouponList(EmResult2<List<CouonListBean>> emResult) {
        // Stops the refresh or load-more indicator before any branch, the null one included.
        recyclerView.complete();
        // A null result keeps the current list and load-more state, steps a failed load-more page
        // back so it is asked for again, and shows the empty image.
        if (emResult == null) {
            if (pageNum > 1) {
                pageNum--;
            }
            showEmptyView(0);
            return;
        }
        // Page 1 means a refresh, so earlier pages are dropped before the new data goes in; later
        // pages append.
        if (pageNum == 1) {
            coupons.clear();
        }
        if (emResult.getData() != null) {
            //过滤掉 status 为 2 的优惠券
            Iterator<CouonListBean> couonListBeanIterator = emResult.getData().iterator();
            while (couonListBeanIterator.hasNext()) {
                CouonListBean couonListBean = couonListBeanIterator.next();
                if (couonListBean.status == 2) {
                    // Removal goes through the iterator, so the response's own list is trimmed in
                    // place before addAll copies what is left.
                    couonListBeanIterator.remove();
                }
            }
            coupons.addAll(emResult.getData());
        }

        // More pages are offered while the total exceeds what pageNum pages of 10 hold. With a
        // total of 25, load-more stays on after page 2 (25 > 20) and turns off after page 3 (25 >
        // 30 fails).
        if (emResult.getTotal() > pageNum * 10) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }

        adapter.setCoupons(coupons);

        // Emptiness is judged on the accumulated, filtered list, so a page whose coupons were all
        // removed shows the empty image only if nothing was loaded before it.
        if (coupons.size() == 0) {
            showEmptyView(0);
        } else {
            hideEmptyView();
        }
    }

    private void showEmptyView(int count) {
        recyclerView.complete();
        emptyImage.setVisibility(View.VISIBLE);
        // Tapping the empty image is the retry path; the listener is set again each time the image
        // is shown.
        emptyImage.setOnClickListener(this::onEmptyRetry);
    }

    /**
     * Hides the image and puts the list back into its refreshing state, as on first open.
     */
    private void onEmptyRetry(View view) {
        hideEmptyView();
        recyclerView.setRefreshing(true);
    }

    private void hideEmptyView() {
        emptyImage.setVisibility(View.GONE);
    }
}
