/*
 * Shows the passenger's fund-flow records as a paged, pull-to-refresh list of ten entries per
 * page. The swipe list's refresh and load-more callbacks set pageNum and call loadList. loadList
 * requests that page for the current passenger id, merges the result into moneyList on the main
 * thread, passes the list to the adapter, and switches load-more and the empty image on or off. A
 * failed load steps pageNum back, so the next load-more asks for the same page again. Tapping the
 * empty image hides it and puts the list back into its refreshing state.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.MyMoneyListAdapter;
import com.evterel.personal.entity.MoneyListBean;
import com.evterel.personal.entity.MoneyListResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MoneyListActivity extends RxBaseActivity {

    private TextView toolbarTitle;
    private SwipeRecyclerView recyclerView;
    private ImageView emptyImg;

    private MyMoneyListAdapter adapter;
    /**
     * Rows gathered across all loaded pages. It is cleared only when page 1 arrives, so each later
     * page is appended after the earlier ones.
     */
    private List<MoneyListBean> moneyList;

    /**
     * 1-based index of the page being requested or last loaded. Refresh resets it to 1, load-more
     * increments it, and a failed load-more decrements it again.
     */
    private int pageNum = 1;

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
        toolbarTitle = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTitle.setText("资金流水");

        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);

        moneyList = new ArrayList<>();
        adapter = new MyMoneyListAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                loadList();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                loadList();
            }
        });
        // The list enters its refreshing state on entry. loadList itself is reached only through
        // the OnLoadListener callbacks above.
        recyclerView.setRefreshing(true);
    }

    private void loadList() {
        // Asks for page pageNum with a fixed page size of 10 and unwraps the response with
        // ResponseMapper. The call runs on the io scheduler and results are delivered on the main
        // thread, so the callbacks can touch views.
        Observable observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, PersenalService.class)
                .flowingList(EmUtil.getPasId(), pageNum, 10)
                .map(new ResponseMapper())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Adding the subscription to rxManager ties it to the activity's managed subscriptions.
        // The listener receives either onNext with the page or onError with a code.
        rxManager.add(observable.subscribe(new ProgressSubscriber(this, false, false, new HaveErrSubscriberListener<MoneyListResult>() {
            @Override
            public void onNext(MoneyListResult moneyListResult) {
                // Stops the spinner first, whether a refresh or a load-more started this request.
                recyclerView.complete();

                // Page 1 means a refresh, so older rows are dropped. Any other page is appended.
                if (pageNum == 1) {
                    moneyList.clear();
                }
                if (moneyListResult.data != null) {
                    moneyList.addAll(moneyListResult.data);
                }
                adapter.setItems(moneyList);

                // Load-more stays on only while the server total exceeds the rows covered so far.
                // With total 25, page 2 covers 20, so more is allowed. Page 3 covers 30, so
                // load-more is switched off.
                if (moneyListResult.total <= pageNum * 10) {
                    recyclerView.setLoadMoreEnable(false);
                } else {
                    recyclerView.setLoadMoreEnable(true);
                }

                // When nothing has been collected, the empty image is shown with code 0, which
                // also gives the user a tap-to-retry target.
                if (moneyList.size() == 0) {
                    showEmpty(0);
                } else {
                    hideEmpty();
                }
            }

            @Override
            public void onError(int code) {
                recyclerView.complete();
                // Undoes the increment from onLoadMore, so pageNum points back at the last page
                // that loaded. Page 1 is never decremented.
                if (pageNum > 1) {
                    pageNum--;
                }
                showEmpty(code);
            }
        })));
    }

    /**
     * Shows the same image whatever the code, and makes it a retry button.
     */
    private void showEmpty(int code) {
        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setOnClickListener(v -> onEmptyClick(v));

    }

    @Override
    public boolean isEnableSwipe() {
        return true;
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
