/*
 * Shows notice messages as a paged list of ten per page, reachable through the router path on the
 * class. Refresh and load-more set pageNum and call loadNotices, which fetches that page. On the
 * main thread it merges the page into noticeList, passes the list to NotifityAdapter, and switches
 * load-more and the empty image on or off. Errors step a failed load-more page back and show the
 * empty image, and tapping that image returns the list to its refreshing state for another try.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.NotifityAdapter;
import com.evterel.personal.entity.NoticeBean;
import com.evterel.personal.entity.NoticeListResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/personal/MyNoticeMessageActivity")
public class MyNoticeMessageActivity extends RxBaseActivity {

    private TextView toolbarTitle;
    private SwipeRecyclerView recyclerView;
    private ImageView emptyImg;

    private NotifityAdapter adapter;
    /**
     * Rows from every loaded page. It is cleared only when page 1 arrives.
     */
    private List<NoticeBean> noticeList;

    /**
     * 1-based page index. Refresh sets it to 1, load-more adds one, and a failed load-more takes
     * it back.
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
        toolbarTitle.setText(R.string.my_notice_message);

        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);

        noticeList = new ArrayList<>();
        adapter = new NotifityAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                loadNotices();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                loadNotices();
            }
        });
        // Enters the refreshing state on entry. loadNotices is reached only through the listener
        // callbacks.
        recyclerView.setRefreshing(true);
    }

    private void loadNotices() {
        // The request sends only the page number and the fixed size of 10. The response is
        // unwrapped by ResponseMapper and observed on the main thread so the views can be updated.
        Observable observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, PersenalService.class)
                .noticesList(pageNum, 10)
                .map(new ResponseMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        rxManager.add(observable.subscribe(new ProgressSubscriber(this, false, false, new HaveErrSubscriberListener<NoticeListResult>() {
            @Override
            public void onNext(NoticeListResult noticeListResult) {
                // Ends the spinner from whichever refresh or load-more started this request.
                recyclerView.complete();

                // A page-1 result replaces the list. Later pages are appended to it.
                if (pageNum == 1) {
                    noticeList.clear();
                }
                if (noticeListResult.data != null) {
                    noticeList.addAll(noticeListResult.data);
                }
                adapter.setNotices(noticeList);

                // Load-more turns off once pageNum * 10 reaches the total. With total 10, page 1
                // already covers 10, so no further page is offered. With total 11, page 2 is
                // allowed.
                if (noticeListResult.total <= pageNum * 10) {
                    recyclerView.setLoadMoreEnable(false);
                } else {
                    recyclerView.setLoadMoreEnable(true);
                }

                // The empty image also appears when the server reports total 0, even if noticeList
                // still holds rows from earlier pages.
                if (noticeList.size() == 0 || noticeListResult.total == 0) {
                    showEmpty(0);
                } else {
                    hideEmpty();
                }
            }

            @Override
            public void onError(int code) {
                recyclerView.complete();
                // Keeps pageNum on the last page that loaded, so the next load-more repeats the
                // failed page. Page 1 stays 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                showEmpty(code);
            }
        })));
    }

    /**
     * The code is not used for display. The image looks the same for an empty result and for an
     * error, and tapping it retries.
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
