/*
 * Screen with the main layout and a toolbar that has an empty title. The activity registers itself
 * as the toolbar's back listener, so its onClick is what closes it.
 */
package com.garvoza.airline.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.airline.R;

@Route(path = "/airline/MainActivity")
public class MainActivity extends RxBaseActivity implements View.OnClickListener {

    private CusToolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.main_ctl);
        toolbar.setTitle("")
                .setLeftBack(this);
    }

    @Override
    public boolean isEnableSwipe() {
        // Swipe-back is turned off for this screen.
        return false;
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
