package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

/**
 * 常用目的地. The profile opens it without extras, and no service, entity or preference of the
 * app holds common destinations, so the screen has none to show: a title, its back button and
 * the empty note, like LicenseNumActivity beside it.
 */
public class DestinationActivity extends RxBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_destination;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_tv);
        title.setText("常用目的地");
        ImageView ivBack = toolbar.findViewById(R.id.icon_iv);
        ivBack.setOnClickListener(v -> finish());
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
