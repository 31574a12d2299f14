/*
 * Shows the user's invoice records as a list loaded ten per page. There is no presenter:
 * loadRecords builds the request itself, runs it on an IO thread, maps the response and hands it
 * on the main thread to a listener that replaces or appends records and passes them to the
 * adapter. Pull-to-refresh sets page to 1 and load-more raises it before loadRecords runs; a
 * failed request steps page back.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.InvoiceRecordListAdapter;
import com.evterel.personal.entity.InvoiceRecordBean;
import com.evterel.personal.entity.InvoiceRecordResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Description:发票记录
 */
public class InvoiceRecordActivity extends RxBaseActivity {
    private SwipeRecyclerView recyclerView;
    private TextView toolbarTv;
    private ImageView emptyImg;
    private InvoiceRecordListAdapter adapter;

    /**
     * One list holds every loaded page; the adapter is handed this same list after each load.
     */
    private List<InvoiceRecordBean> records;

    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("发票申请");


        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = (ImageView) findViewById(R.id.empty_img);


        records = new ArrayList<>();

        adapter = new InvoiceRecordListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadRecords();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadRecords();
            }
        });
        // Starts the list in its refreshing state on first open.
        recyclerView.setRefreshing(true);
    }

    private void loadRecords() {
        // ResponseMapper turns the raw response into an InvoiceRecordResult before it reaches the
        // subscriber.
        Observable<InvoiceRecordResult> observable = ApiClient.getInstance().createApi(AppConfig.app_code, PersenalService.class)
                .invoiceRecord(page, 10)
                .map(new ResponseMapper<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The subscription is added to the activity's rxManager rather than kept in a field.
        rxManager.add(observable
                .subscribe(new ProgressSubscriber<InvoiceRecordResult>(this, false, false, new HaveErrSubscriberListener<InvoiceRecordResult>() {
                    @Override
                    public void onNext(InvoiceRecordResult invoiceRecordResult) {
                        handleRecords(invoiceRecordResult);
                    }

                    public void handleRecords(InvoiceRecordResult invoiceRecordResult) {
                        recyclerView.complete();
                        // Page 1 replaces earlier records; any later page is appended.
                        if (page == 1) {
                            records.clear();
                        }

                        // A null data list adds nothing but keeps the records already shown.
                        if (invoiceRecordResult.data != null) {
                            records.addAll(invoiceRecordResult.data);
                        }

                        adapter.setRecords(records);
                        // Example: total 23 keeps load-more on for page 2 (23 > 20) and turns it
                        // off on page 3 (23 <= 30).
                        if (invoiceRecordResult.total <= page * 10) {
                            recyclerView.setLoadMoreEnable(false);
                        } else {
                            recyclerView.setLoadMoreEnable(true);
                        }

                        // The empty image appears only when no record is held at all.
                        if (records.size() == 0) {
                            showEmptyView(0);
                        } else {
                            hideEmptyView();
                        }
                    }

                    @Override
                    public void onError(int code) {
                        // On error the page rolls back so a retry asks for the same page. The
                        // empty image is shown even if records are already listed.
                        recyclerView.complete();
                        if (page > 1) {
                            page--;
                        }
                        showEmptyView(code);
                    }
                })));
    }

    private void showEmptyView(int error) {
        emptyImg.setVisibility(View.VISIBLE);
        // Tapping the empty image hides it and re-enters the refreshing state.
        emptyImg.setOnClickListener(this::onEmptyClick);
    }

    private void onEmptyClick(View view) {
        hideEmptyView();
        recyclerView.setRefreshing(true);
    }

    private void hideEmptyView() {
        emptyImg.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }
}
