/*
 * Plate-number edit screen: it sets the toolbar title, makes the back icon close the screen, and
 * binds the input field and its layout. Nothing here reads, checks or saves the entered text.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

/**
 * Description:车牌号码编辑
 */

public class LicenseNumActivity extends RxBaseActivity {

    private EditText licenseEt;
    private LinearLayout licenseLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_license_num;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView toolbarTitleTv = findViewById(R.id.toolbar_tv);
        toolbarTitleTv.setText("车牌号码");

        // Back only finishes the screen; no result is returned to the caller.
        ImageView icon_iv = (ImageView) toolbar.findViewById(R.id.icon_iv);
        icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        licenseEt = (EditText) findViewById(R.id.et_license);
        licenseLayout = (LinearLayout) findViewById(R.id.activity_license);

    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
