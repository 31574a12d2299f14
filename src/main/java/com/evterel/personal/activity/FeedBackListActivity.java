/*
 * Shows the passenger's feedback as a paged list with 10 rows per page. The SwipeRecyclerView
 * listener sets page to 1 on refresh and advances it on load-more, and both call fetchFeedbacks.
 * Every response, and a failed first page, goes through handleResult. handleResult merges rows
 * into feedBackItems, enables load-more only while the total exceeds what has been loaded, and
 * switches between the list and the empty image. page is shared by the listener, the request and
 * the result handling.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.result.EmResult2;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.FeedBackListAdapter;
import com.evterel.personal.entity.FeedBackItem;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 反馈列表
 */
@Route(path = "/personal/FeedBackListActivity")
public class FeedBackListActivity extends RxBaseActivity {

    private SwipeRecyclerView recyclerView;
    private FeedBackListAdapter adapter;
    /**
     * Rows from every page loaded so far; cleared only when a page-1 result is handled, so a
     * refresh replaces the list and load-more appends to it.
     */
    private List<FeedBackItem> feedBackItems;
    private ImageView ivEmpty;

    /**
     * 1-based. handleResult and onError read it when the response arrives, so it must still hold
     * the page that was requested.
     */
    private int page = 1;//加载页数

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.feedBackListCtb);
        cusToolbar.setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackListActivity.this.finish();
            }
        }).setTitle("反馈处理");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.feedBackListRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ivEmpty = findViewById(R.id.emptyImg);
        adapter = new FeedBackListAdapter(this);
        recyclerView.setAdapter(adapter);
        feedBackItems = new ArrayList<>();
        // Load-more stays off until a response shows there are more rows than the pages loaded.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                fetchFeedbacks();
            }

            @Override
            public void onLoadMore() {
                page++;
                fetchFeedbacks();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        recyclerView.setRefreshing(true);
    }

    private void fetchFeedbacks() {
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .getFeedbackList(EmUtil.getPasId(), page, 10)
                .map(new ResponseMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(this, false, false, new HaveErrSubscriberListener<EmResult2<List<FeedBackItem>>>() {
                    @Override
                    public void onNext(EmResult2<List<FeedBackItem>> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(int code) {
                        // A failed first page is handled like no result and switches to the empty
                        // image. A failed later page keeps the loaded rows and steps the page back.
                        if (page > 1) {
                            page--;
                            recyclerView.complete();
                            return;
                        }
                        handleResult(null);
                    }
                }))
        );
    }

    /**
     * Ends any refresh or load indicator, swaps the list for the empty image, and makes a tap on
     * the image start a new refresh.
     */
    private void showEmpty(int code) {
        recyclerView.complete();
        recyclerView.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.VISIBLE);
        ivEmpty.setOnClickListener(v -> onEmptyClick(v));
    }

    private void onEmptyClick(View v) {
        // The list is made visible before refreshing so the refresh indicator inside it can be
        // seen.
        showList();
        recyclerView.setRefreshing(true);
    }

    private void showList() {
        ivEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void handleResult(EmResult2<List<FeedBackItem>> result) {
        // The indicator is stopped first so it ends on every path, including a null result.
        recyclerView.complete();
        if (result == null) {
            showEmpty(0);
            return;
        }
        if (page == 1) {
            feedBackItems.clear();
        }
        if (result.getData() != null) {
            feedBackItems.addAll(result.getData());
        }
        // Example with a total of 25: page 2 gives 25 > 20, so load-more is on; page 3 gives 25 >
        // 30, which is false, so it is off.
        if (result.getTotal() > page * 10) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }
        adapter.setFeedBacks(feedBackItems);
        // A successful response that leaves no rows still shows the empty image.
        if (feedBackItems.size() == 0) {
            showEmpty(0);
        } else {
            showList();
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
