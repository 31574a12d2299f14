/*
 * Shows one feedback entry, fetched by the id passed as the intent extra "id". initViews binds the
 * views and then calls loadDetail. loadDetail requests the detail on an IO thread, stores the
 * result in feedBackItem on the main thread and calls fillViews. The screen reuses the list-item
 * view ids, so fillViews hides the list-only widgets and puts the status text in tvSpecial. A
 * missing id shows a toast and closes the screen without any request.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.entity.FeedBackItem;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 反馈详情
 */
public class FeedBackDetailActivity extends RxBaseActivity {

    /**
     * Set only in onNext of the detail request; fillViews reads it without a null check, so it
     * must run only after a result has arrived.
     */
    private FeedBackItem feedBackItem;

    TextView tvSpecial;
    ImageView ivArrow;
    ImageView ivDot;
    TextView tvTime;
    TextView tvTitle;
    TextView tvStatus;
    TextView tvOrderId;
    TextView tvContent;
    TextView tvReply;


    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar ctb = findViewById(R.id.feedBackDetailCtb);
        ctb.setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackDetailActivity.this.finish();
            }
        }).setTitle("反馈详情");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        tvSpecial = findViewById(R.id.itemFeedBackListTvSpecial);
        ivArrow = findViewById(R.id.itemFeedBackListIvArrow);
        ivDot = findViewById(R.id.itemFeedBackListIvDot);
        tvTime = findViewById(R.id.itemFeedBackListTvTime);
        tvTitle = findViewById(R.id.itemFeedBackListTvTitle);
        tvStatus = findViewById(R.id.itemFeedBackListTvStatus);
        tvOrderId = findViewById(R.id.itemFeedBackListTvOrderId);
        tvContent = findViewById(R.id.itemFeedBackListTvContent);
        // The reply comes from the detail layout's own view, while tvContent holds the user's
        // original feedback text.
        tvReply = findViewById(R.id.feedBackDetailTvContent);
        loadDetail();
    }

    private void loadDetail() {
        // -1 is the sentinel for a missing extra, so an id of -1 passed on purpose is treated the
        // same as no id.
        long id = getIntent().getLongExtra("id", -1);
        if (id == -1) {
            ToastUtil.showMessage(this, "数据出现错误,请重试...");
            finish();
            return;
        }
        // The subscription is registered with rxManager. The listener overrides only onNext, so a
        // failed request leaves the views as the layout defines them.
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, PersenalService.class)
                .getFeedbackDetail(id)
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(this, true, false, new NoErrSubscriberListener<FeedBackItem>() {
                    @Override
                    public void onNext(FeedBackItem item) {
                        feedBackItem = item;
                        fillViews();
                    }
                })));

    }

    public void fillViews() {
        // These widgets belong to the list row: the arrow, dot and status view are hidden, and
        // tvSpecial is shown to carry the status text instead.
        ivArrow.setVisibility(View.GONE);
        tvSpecial.setVisibility(View.VISIBLE);
        ivDot.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
        // A null serviceType is mapped to "" because a switch on a null String throws
        // NullPointerException; "" then falls to the default label.
        switch (feedBackItem.serviceType == null ? "" : feedBackItem.serviceType) {
            case "special":
                tvTitle.setText("专车");
                break;
            case "cityline":
                tvTitle.setText("城际专线");
                break;
            case "taxi":
                tvTitle.setText("出租车");
                break;
            case "carpool":
                tvTitle.setText("定制拼车");
                break;
            case "country":
                tvTitle.setText("客运班车");
                break;
            case "chartered":
                tvTitle.setText("定制包车");
                break;
            default:
                tvTitle.setText("未知类型");
                break;
        }
        tvContent.setText(feedBackItem.content);
        // created holds seconds and is turned into milliseconds; the L suffix keeps the product in
        // long, e.g. 1600000000 becomes 1600000000000 without int overflow.
        tvTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", feedBackItem.created * 1000L));
        tvOrderId.setText(feedBackItem.orderNo);
        // Only status 1 reads as in progress; any other value, including 0, is shown as handled.
        tvSpecial.setText(feedBackItem.status == 1 ? "处理中" : "已处理");
        // A null or empty reply shows the in-progress placeholder instead of a blank area.
        tvReply.setText(
                !TextUtils.isEmpty(feedBackItem.replyContent) ? feedBackItem.replyContent : "处理中..."
        );
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
