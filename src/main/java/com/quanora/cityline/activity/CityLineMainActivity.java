/*
 * Shows the city line home screen, which can be opened through its ARouter path. The content is
 * drawn under a transparent status bar, and the toolbar is pushed down by the status bar height so
 * it stays visible. The toolbar's built-in title is replaced by a custom white text view, and its
 * icon closes the screen.
 */
package com.quanora.cityline.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.AlexStatusBarUtils;
import com.evterel.component.utils.UIStatusBarHelper;
import com.quanora.cityline.R;

@Route(path = "/cityline/CityLineMainActivity")
public class CityLineMainActivity extends RxBaseActivity {
    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        AlexStatusBarUtils.setTransparentStatusBar(CityLineMainActivity.this,null);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The cast requires the toolbar's parent to be a FrameLayout; a top margin equal to the
        // status bar height keeps the toolbar below the now transparent bar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = UIStatusBarHelper.getStatusbarHeight(this);
        toolbar.setLayoutParams(layoutParams);
        setupToolbar(toolbar, getString(R.string.city_line));
    }

    protected void setupToolbar(Toolbar toolbar, String title) {
        // A null toolbar or title leaves the toolbar untouched.
        if (toolbar == null || title == null) {

        } else {
            // The built-in title is blanked so that only toolbar_tv shows a title once the toolbar
            // becomes the action bar.
            toolbar.setTitle("");
            TextView toolbar_tv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
            toolbar_tv.setText(title);
            toolbar_tv.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            toolbar_tv.setTextSize(18);
            setSupportActionBar(toolbar);
            ((ImageView) toolbar.findViewById(R.id.icon_iv)).setImageResource(R.mipmap.center_back_white);
            toolbar.findViewById(R.id.icon_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CityLineMainActivity.this.finish();
                }
            });
        }
    }
}
