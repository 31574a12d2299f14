/*
 * Hosts the taxi TaxiFragment and relays events to it. It hands the intent's taxiOrder string and
 * fromNotify flag to the fragment as arguments, and calls lazyLoad on resume and endLoad on pause.
 * Between onStart and onStop it listens to location updates and order pushes, passing each to the
 * fragment. The back key and the toolbar's back icon both go through goBack, which clicks the
 * fragment's empty view, and the screen is kept on while the window is shown.
 */
package com.quanora.taxi.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.widget.CusToolbar;
import com.quanora.taxi.R;

@Route(path = "/taxi/TaxiActivity")
public class TaxiActivity extends RxBaseActivity implements LocObserver, OrderChangeObserver {
    CusToolbar toolbar;

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fragment = new TaxiFragment();

        Bundle bundle = new Bundle();
        // The order arrives as a string extra and is passed on unchanged; a missing extra becomes
        // a null entry.
        bundle.putString("taxiOrder", getIntent().getStringExtra("taxiOrder"));
        bundle.putBoolean("fromNotify", getIntent().getBooleanExtra("fromNotify", false));
        fragment.setArguments(bundle);

        // replace puts in the fresh TaxiFragment each time initViews runs, removing any fragment
        // already in main_fl.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fl, fragment).commit();
    }

    private static void onRightClick(View view) {

    }

    private TaxiFragment fragment;

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is null until initViews has run, so the lifecycle forwards check it first.
        if (fragment != null) {
            fragment.lazyLoad();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragment != null) {
            fragment.endLoad();
        }
    }

    public void setupRightMenu(final boolean enable) {
        toolbar.setRightText("", TaxiActivity::onRightClick);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        toolbar = (CusToolbar) findViewById(R.id.cus_toolbar);
        toolbar.setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_taxi_layout;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    public void setToolbarTitle(final String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {
        // Requires initViews to have created fragment; what happens on back is decided by the
        // click handler of the fragment's empty view.
        fragment.getEmptyView().performClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so receiveLoc and onOrderStatusChange reach
        // the fragment only while the activity is started.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void receiveLoc(final EmLoc mCurrentLoc) {
        if (fragment != null) fragment.receiveLoc(mCurrentLoc);
    }

    @Override
    public void onOrderStatusChange(long orderId, int newStatus, String reason) {
        if (fragment != null) fragment.onOrderStatusChange(orderId, newStatus, reason);
    }

    @Override
    public void onDriverLocChange(long orderId, double latitude, double longitude, float accuracy, String bearing) {

    }
}
