/*
 * Hosts the custom bus fragment declared in the layout, under a toolbar whose left icon closes the
 * screen. The fragment is found once in initViews and is then told to lazyLoad on every resume and
 * endLoad on every pause, so its loading follows whether the activity is visible.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.fragment.DzBusFragment;

@Route(path = "/dzbus/DzBusActivity")
public class DzBusActivity extends RxBaseActivity implements View.OnClickListener {

    private CusToolbar toolbar;
    private DzBusFragment busFragment;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * 返回当前视图ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_dz_bus;
    }

    /**
     * 初始化 view
     *
     * @param savedInstanceState 保存状态
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.cus_toolbar);
        ImageView img = toolbar.findViewById(R.id.left_icon);
        img.setOnClickListener(this);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.custom_bus);
        // findFragmentById returns null if the layout has no such fragment, which is why onResume
        // and onPause check for null.
        busFragment = (DzBusFragment)getSupportFragmentManager().findFragmentById(R.id.dzBus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (busFragment != null){
            busFragment.lazyLoad();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (busFragment != null){
            busFragment.endLoad();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's left icon has this listener, so every click here closes the screen.
        finish();
    }
}
