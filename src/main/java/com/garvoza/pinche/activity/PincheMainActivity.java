/*
 * Hosts a PinCheFragment that the layout declares, under a toolbar whose back arrow closes the
 * screen. The fragment's lazyLoad and endLoad are tied to this activity's resume and pause.
 */
package com.garvoza.pinche.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.pinche.R;
import com.garvoza.pinche.fragment.PinCheFragment;

@Route(path = "/pinche/PincheMainActivity")
public class PincheMainActivity extends RxBaseActivity {
    private PinCheFragment pinCheFragment;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);

        toolbar.setLeftBack(this::onBackClick);
        toolbar.setTitle("定制拼车");


        // The fragment is looked up by its layout id and may be null. Every later call checks for
        // that first.
        pinCheFragment = (PinCheFragment) getSupportFragmentManager().findFragmentById(R.id.pinChe);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pinCheFragment != null) {
            pinCheFragment.lazyLoad();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // endLoad pairs with the lazyLoad done in onResume.
        if (pinCheFragment != null) {
            pinCheFragment.endLoad();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
