/*
 * Binds the views of the invitation layout into fields. The icon, toolbar title and right text,
 * share image, the five share entries and the account-detail container are looked up in initViews.
 * No listeners or data are attached to them here, and swipe-back is turned off.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

/**
 * 邀请
 */
public class InvitationActivity extends RxBaseActivity {

    private ImageView ivIcon;
    private TextView tvToolbarTitle;
    private TextView tvToolbarRight;
    private Toolbar toolbar;
    private ImageView ivShare;
    private TextView tvWechat;
    private TextView tvMoments;
    private TextView tvQzone;
    private TextView tvQq;
    private TextView tvSms;
    private LinearLayout llAccountDetail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invitation;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Each id has to exist in activity_p_invitation; otherwise findViewById returns null and
        // the field stays null.
        ivIcon = findViewById(R.id.icon_iv);
        tvToolbarTitle = findViewById(R.id.toolbar_tv);
        tvToolbarRight = findViewById(R.id.toolbar_right_text);
        toolbar = findViewById(R.id.toolbar);
        ivShare = findViewById(R.id.share_image);
        tvWechat = findViewById(R.id.tv_wechat);
        tvMoments = findViewById(R.id.tv_moments);
        tvQzone = findViewById(R.id.tv_qzone);
        tvQq = findViewById(R.id.tv_qq);
        tvSms = findViewById(R.id.tv_sms);
        llAccountDetail = findViewById(R.id.activity_account_detail);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

}
