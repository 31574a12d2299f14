/*
 * Lists the passenger's orders below a header row, paged through MyOrderListAltPresenter, and
 * offers a toolbar action that opens InvoiceActivity. items holds a MyOrderHeaderBean followed by
 * order rows, all typed as IType, so one adapter can render both kinds. Refresh and load-more set
 * pageNum and ask the presenter for that page, and the presenter replies through showOrderList or
 * showErr. setupRecycler does not enter the refreshing state itself. That happens in onResume,
 * each time the screen comes back.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.MyOrdersAdapter;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderHeaderBean;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.interfaces.IType;
import com.evterel.personal.presenter.MyOrderListAltPresenter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/personal/MyOrderListActivity")
public class MyOrderListActivity extends RxBaseActivity implements MyOrderListContract.View {

    private SwipeRecyclerView recyclerView;
    private ImageView emptyImg;

    private MyOrdersAdapter adapter;

    private int pageNum = 1;
    private int pageSize = 10;

    private MyOrderListAltPresenter presenter;
    /**
     * After a page-1 load, index 0 holds the header bean and order rows follow it.
     */
    private List<IType> items = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView ivBack = toolbar.findViewById(R.id.icon_iv);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView right = toolbar.findViewById(R.id.toolbar_right_text);
        right.setText("开具发票");
        right.setVisibility(View.VISIBLE);

        TextView title = toolbar.findViewById(R.id.toolbar_tv);
        title.setText("我的订单");
        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);

        // The right-hand toolbar text opens InvoiceActivity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到开具发票页面
                Intent intent = new Intent(MyOrderListActivity.this, InvoiceActivity.class);
                startActivity(intent);
            }
        });
        // The presenter is created before the recycler is wired, so loadOrders always has a
        // presenter to call.
        initPresenter();
        setupRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The only place this screen enters the refreshing state, so the list is reloaded on every
        // return to the foreground, including the first.
        recyclerView.setRefreshing(true);
    }

    private void setupRecycler() {
        adapter = new MyOrdersAdapter(this);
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
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }


    public void initPresenter() {
        presenter = new MyOrderListAltPresenter(this, this);
    }

    public void loadOrders() {
        presenter.getOrderList(pageNum, pageSize);
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void showOrderList(MyOrderResult result) {
        recyclerView.complete();
        if (pageNum == 1) {
            items.clear();
            // A fresh header is added on every page-1 load, so a refresh never duplicates it and
            // later pages append below it.
            items.add(new MyOrderHeaderBean());
        }
        // Null data adds no rows and leaves the header in place.
        if (result.data != null) {
            items.addAll(result.data);
        }

        // More pages remain only if total exceeds pageNum * pageSize. For example, total 15 on
        // page 1 gives 15 > 10, so load-more is on. On page 2, 15 > 20 is false, so it turns off.
        if (result.total > (pageNum * pageSize)) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }

        adapter.setOrders(items);

        // A size of 1 means only the header is present, that is, no orders. That case goes to
        // showErr(0), so the empty image with retry appears.
        if (items.size() == 1) {
            showErr(0);
        } else {
            hideEmpty();
        }
    }

    @Override
    public void showErr(int code) {
        recyclerView.complete();
        // Moves a failed load-more back so the next attempt asks for the same page. Page 1 stays
        // 1.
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
