/*
 * Lists the passenger's cancelled orders in pages of pageSize, fetched by MyOrderListPresenter.
 * The presenter uses this activity as its view and uses rxManager, which it gets through
 * getRxManager. Refresh and load-more set pageNum and call loadOrders, and the presenter replies
 * through showOrderList or showErr. showOrderList merges the page into orderList, decides whether
 * more pages remain, and shows the empty image when the list ends up empty. The list enters its
 * refreshing state both at the end of setupRecycler and on every onResume.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.MyCancelOrdersAdapter;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderBean;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.presenter.MyOrderListPresenter;

import java.util.ArrayList;
import java.util.List;

public class MyCancelOrderListActivity extends RxBaseActivity implements MyOrderListContract.View {

    private SwipeRecyclerView recyclerView;
    private ImageView emptyImg;

    private MyCancelOrdersAdapter adapter;

    /**
     * Paging state. pageNum is 1-based and moves with refresh and load-more. pageSize is sent to
     * the presenter and reused in the has-more check.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    private MyOrderListPresenter presenter;
    private List<MyOrderBean> orderList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        orderList = new ArrayList<>();
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView ivBack = toolbar.findViewById(R.id.icon_iv);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = toolbar.findViewById(R.id.toolbar_tv);
        title.setText("已取消订单");
        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);

        // initPresenter runs first so that presenter is set before any load callback reaches
        // loadOrders.
        initPresenter();
        setupRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the list into its refreshing state every time the screen returns to the foreground,
        // not only when it is first created.
        recyclerView.setRefreshing(true);
    }

    private void setupRecycler() {
        adapter = new MyCancelOrdersAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                loadOrders();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                loadOrders();
            }
        });
        recyclerView.setRefreshing(true);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }


    public void initPresenter() {
        // The activity is both the context and the contract view that the presenter reports to.
        presenter = new MyOrderListPresenter(this, this);
    }

    public void loadOrders() {
        presenter.getOrderList(pageNum, pageSize);
    }

    /**
     * Hands the activity's rxManager to the presenter so its subscriptions are registered there.
     */
    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void showOrderList(MyOrderResult result) {
        recyclerView.complete();
        if (pageNum == 1) {
            orderList.clear();
        }
        // A null result or null data adds no rows. A null result also switches load-more off
        // instead of testing a total.
        if (result != null && result.data != null) {
            orderList.addAll(result.data);
        }
        if (result != null) {
            // More pages remain only if total exceeds pageNum * pageSize. For example, total 10 on
            // page 1 gives 10 > 10, which is false, so load-more is switched off.
            if (result.total > (pageNum * pageSize)) {
                recyclerView.setLoadMoreEnable(true);
            } else {
                recyclerView.setLoadMoreEnable(false);
            }
        } else {
            recyclerView.setLoadMoreEnable(false);
        }

        adapter.setOrders(orderList);

        // An empty list after merging goes through showErr(0), the same path as a failure, so the
        // empty image becomes a retry button.
        if (orderList.size() == 0) {
            showErr(0);
        } else {
            hideEmpty();
        }
    }

    @Override
    public void showErr(int code) {
        recyclerView.complete();
        // Steps a failed load-more back, so the next attempt requests the same page. On page 1,
        // pageNum stays 1.
        if (pageNum > 1) {
            pageNum--;
        }
        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setOnClickListener(v -> onEmptyClick(v));
    }

    /**
     * Retry: hides the empty image and returns the list to its refreshing state.
     */
    private void onEmptyClick(View v) {
        hideEmpty();
        recyclerView.setRefreshing(true);
    }

    private void hideEmpty() {
        emptyImg.setVisibility(View.GONE);
    }
}
