/*
 * Personal-center screen that shows the passenger's nickname, avatar, unread-message badge and
 * coupon entry, and opens related screens from its rows. PassengerInfoPresenter delivers data
 * through showPassengerInfo and showMsgNum. The unread count is requested once in initViews, the
 * passenger info on every onResume. The suggest_tv row requests storage permissions and then opens
 * an InviteShareHelper; when the activity resumes while that helper reports sharing, the flag is
 * cleared and requestInvite posts an invite record whose result may show a RewardDialog.
 */
package com.evterel.personal.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.widget.InviteShareHelper;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.permission.PermissionHelper;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CircleImageView;
import com.evterel.personal.R;
import com.evterel.personal.presenter.PassengerInfoPresenter;
import com.evterel.personal.contract.GetPassengerInfoContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * ARouter registers this path, so other modules can open the screen by the path string without
 * referencing the class.
 */
@Route(path = "/personal/MineCenterActivity")
public class MineCenterActivity extends RxBaseActivity implements GetPassengerInfoContract.View, View.OnClickListener {

    private TextView nicknameTv, moreTv, messageNumTv;
    private TextView orderListTv, walletTv, couponTv;
    private LinearLayout suggestTv, messageLayout;
    private CircleImageView headIv;//头像

    private PassengerInfoPresenter presenter;

    /**
     * Read once in initViews and reused by every onResume fetch.
     */
    private long passengerId;

    /**
     * Stays null until the user taps the suggest_tv row and grants the permissions; onResume
     * checks it to detect a finished share.
     */
    private InviteShareHelper shareDialog;

    /**
     * Last loaded avatar URL, kept so the image is reloaded only when the URL changes.
     */
    private String avatarUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_mine_center;
    }

    /**
     * 保存邀请分享记录并显示奖励
     */
    public void requestInvite() {
        // Phone, driver id and name come from the app preferences, with fallback defaults when
        // missing. The result is delivered on the main thread so the dialog can be shown directly.
        Observable<RecordResource> observable = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .inviteSave(3, XApp.getPreferences().getString("passenger_phone", ""),
                        XApp.getPreferences().getLong("driverId", 0L),
                        XApp.getPreferences().getString("passenger_name", ""))
                .compose(new ResponseTransformer<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The subscriber hands the result to showRewardDialog; the subscription is added to
        // rxManager.
        rxManager.add(observable.subscribe(
                new ProgressSubscriber<RecordResource>(this, false, false, resource -> showRewardDialog(resource)
                )));
    }

    /**
     * 显示分享奖励弹窗
     */
    private void showRewardDialog(RecordResource recordResource) {
        // A null resource or an id of 0 or below shows nothing.
        if (recordResource != null && recordResource.id > 0) {
            RewardDialog rewardDialog = new RewardDialog(this);
            rewardDialog.bindResource(recordResource);
            rewardDialog.show();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        //设置沉浸状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView back = (ImageView) toolbar.findViewById(R.id.icon_iv);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.mipmap.center_back_white);
        back.setOnClickListener(this::onBackClick);

        nicknameTv = (TextView) findViewById(R.id.nickname_tv);
        headIv = (CircleImageView) findViewById(R.id.my_head_iv);
        orderListTv = (TextView) findViewById(R.id.order_lilst_tv);
        walletTv = (TextView) findViewById(R.id.wallet_tv);
        messageNumTv = (TextView) findViewById(R.id.message_number_tv);
        messageLayout = (LinearLayout) findViewById(R.id.my_message_ll);
        suggestTv = (LinearLayout) findViewById(R.id.suggest_tv);
        moreTv = (TextView) findViewById(R.id.more_tv);
        couponTv = (TextView) findViewById(R.id.tv_coupon);

        orderListTv.setOnClickListener(this);
        walletTv.setOnClickListener(this);
        suggestTv.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        messageLayout.setOnClickListener(this);

        headIv.setOnClickListener(this);

        presenter = new PassengerInfoPresenter(this, this);

        passengerId = EmUtil.getPasId();
        // The unread count is asked for only here, not on resume.
        presenter.unreadMsgNum();
    }

    private void onBackClick(View view) {
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Passenger info is fetched again on every resume, so the header shows current server data
        // after returning from any screen opened here.
        presenter.getPassengerInfo(passengerId);
        // The flag is cleared before posting, so a later resume does not post the invite record a
        // second time.
        if (shareDialog != null && shareDialog.isSharing()){
            shareDialog.setSharing(false);
            requestInvite();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch tests the id on its own; only the one matching the tapped view acts.
        int vId = v.getId();
        //头像
        if (vId == R.id.my_head_iv) {
            startActivity(new Intent(this, ThePersonalDataActivity.class));
        }

        //订单
        if (vId == R.id.order_lilst_tv) {
            startActivity(new Intent(this, MyOrderListActivity.class));
        }

        if (vId == R.id.wallet_tv) {
            startActivity(new Intent(this, MyWalletActivity.class));
        }

        if (vId == R.id.suggest_tv) {
            // The share helper opens only when the permission callback delivers true; otherwise a
            // toast reports the failure.
            new PermissionHelper(this)
                    .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            onPermissionResult(aBoolean);
                        }

                        public void onPermissionResult(Boolean aBoolean) {
                            if (aBoolean) {
                                // A new helper is created on each grant and replaces the previous
                                // reference that onResume checks.
                                shareDialog = new InviteShareHelper(MineCenterActivity.this);
                                shareDialog.show();
                            } else {
                                ToastUtil.showMessage(MineCenterActivity.this, "未能获得必要权限，分享失败");
                            }
                        }
                    });
        }

        if (vId == R.id.more_tv) {
            startActivity(new Intent(this, SettingActivity.class));
        }

        if (vId == R.id.my_message_ll) {
            startActivity(new Intent(this, MyNoticeMessageActivity.class));
        }
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void showPassengerInfo(PassengerInfoResult passengerInfo) {
        // A null result leaves the screen unchanged.
        if (passengerInfo == null) {
            return;
        }
        // A null name shows a prompt to set a nickname instead.
        if (passengerInfo.name != null) {
            nicknameTv.setText(passengerInfo.name);
        } else {
            nicknameTv.setText("快去设置昵称吧!");
        }

        // The full URL is compared with the last one loaded. On the first call avatarUrl is null,
        // so the image always loads; later resumes with the same avatar skip Glide.
        if (!TextUtils.equals(avatarUrl, AppConfig.IMG_SERVER + passengerInfo.avatar)) {
            avatarUrl = AppConfig.IMG_SERVER + passengerInfo.avatar;

            //将头像缓存在磁盘中
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.personal_avatar)
                    .transform(new GlideRoundTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(this)
                    .load(avatarUrl)
                    .apply(options)
                    .into(headIv);
        }

        // The coupon entry is shown only when isInvitation is 1; any other value hides it.
        couponTv.setVisibility(passengerInfo.isInvitation == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMsgNum(int num) {
        // Zero hides the badge. Otherwise the count is turned into a string, because setText with
        // an int would be read as a resource id.
        if (num == 0) {
            messageNumTv.setVisibility(View.GONE);
        } else {
            messageNumTv.setVisibility(View.VISIBLE);
            messageNumTv.setText(num + "");
        }

    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
