/*
 * Shows the trips between two stations over seven days, starting today, as a tab strip over a
 * pager with one BanciInfoFragment per day. initViews reads the two stations and a day label from
 * the intent, then builds tabs and fragments whose dates come from the same millisecond offsets,
 * so tab i and page i describe the same date. selectedPosition is shared by the previous and next
 * buttons and the tab listener. The listener keeps it in the range 0 to 6 and disables the button
 * that would step past either end.
 */
package com.quanora.cityline.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.luck.picture.lib.tools.ScreenUtils;
import com.quanora.cityline.R;
import com.evterel.common.adapter.VpAdapter;
import com.quanora.cityline.entity.Station;
import com.quanora.cityline.fragment.BanciInfoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BanciInfoActivity extends RxBaseActivity {

    TabLayout dayTabs;
    ViewPager viewPager;
    ImageView subButton;
    ImageView addButton;

    public Station startStation;
    public Station endStation;

    public String day;
    private List<Fragment> fragments;
    private VpAdapter pagerAdapter;

    private int selectedPosition = 0;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = (CusToolbar) findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(this::closeActivity);

        // Reads the station names, so startStation and endStation must already be set from the
        // intent when the toolbar is built.
        cusToolbar.setTitle(startStation.stationName + "-" + endStation.stationName);
    }

    private void closeActivity(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_banci_info;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The stations and day are read before setupTabs, because createFragments copies the
        // stations into each page and the tab loop matches labels against day.
        startStation = (Station) getIntent().getSerializableExtra("startStation");
        endStation = (Station) getIntent().getSerializableExtra("endStation");
        day = getIntent().getStringExtra("day");

        subButton = findViewById(R.id.sub);
        addButton = findViewById(R.id.add);

        dayTabs = findViewById(R.id.tab_tl);
        viewPager = findViewById(R.id.view_pager);

        setupTabs();

        // Each day button is enabled only when the tab selected in setupTabs has a day on its side.
        subButton.setEnabled(selectedPosition != 0);
        addButton.setEnabled(selectedPosition != 6);

        subButton.setOnClickListener(this::selectPreviousTab);
        addButton.setOnClickListener(this::selectNextTab);

    }

    private void selectPreviousTab(View view) {
        // No bounds check is needed here: the button is disabled at position 0. Selecting the tab
        // fires onTabSelected, which sets selectedPosition again from the tab and refreshes both
        // buttons.
        selectedPosition--;
        dayTabs.getTabAt(selectedPosition).select();
    }

    private void selectNextTab(View view) {
        selectedPosition++;
        dayTabs.getTabAt(selectedPosition).select();
    }

    private void setupTabs() {
        // Once the adapter is set below, the tabs are filled from the pager's pages, so
        // getTabAt(0..6) relies on the adapter exposing all seven fragments.
        dayTabs.setupWithViewPager(viewPager);
        createFragments();
        // A limit of 7 with seven pages keeps every day's fragment attached instead of recreating
        // it on swipe.
        viewPager.setOffscreenPageLimit(7);
        pagerAdapter = new VpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < 7; i++) {
            // The day offset is computed in int milliseconds: i = 1 adds 86,400,000, and the
            // largest value, i = 6, is 518,400,000, which fits in an int.
            String tabText = TimeUtil.getTime("MM月dd日", System.currentTimeMillis() + (i * 24 * 60 * 60 * 1000));
            if (i == 0) {
                tabText += "今天";
            }

            dayTabs.getTabAt(i).setText(tabText);

            // A tab is chosen when its label contains day. If several tabs match, the last one
            // wins; if none matches, selectedPosition stays 0 and the first tab stays selected.
            if (tabText.contains(day)) {
                dayTabs.getTabAt(i).select();
                selectedPosition = i;
            }
        }


        // Posted so the padding pass runs after layout, when the tab text views have real widths.
        postAdjustTabs(dayTabs);

        // The listener is added after the initial selection, so it does not run for that
        // selection; initViews sets the buttons' starting state itself.
        dayTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedPosition = tab.getPosition();

                if (selectedPosition == 0) {
                    subButton.setEnabled(false);
                } else {
                    subButton.setEnabled(true);
                }

                if (selectedPosition == 6) {
                    addButton.setEnabled(false);
                } else {
                    addButton.setEnabled(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void createFragments() {
        fragments = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            BanciInfoFragment fragment = new BanciInfoFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its date as yyyy-MM-dd with the same offset as the tab label
            // built for the same i.
            bundle.putString("day", TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + (i * 24 * 60 * 60 * 1000)));
            bundle.putSerializable("startStation", startStation);
            bundle.putSerializable("endStation", endStation);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    public void postAdjustTabs(TabLayout layout) {
        layout.post(() -> adjustTabPadding(layout));
    }

    // Sizes each tab to its text width, read through the tab view's private mTextView field
    private void adjustTabPadding(TabLayout layout) {
        try {
            // The TabLayout's first child is the strip holding one view per tab.
            LinearLayout tabStrip = (LinearLayout) layout.getChildAt(0);
            int padding = ScreenUtils.dip2px(this,16);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View view = tabStrip.getChildAt(i);
                Field mTextViewField = view.getClass().getDeclaredField("mTextView");
                mTextViewField.setAccessible(true);
                TextView mTextView = (TextView) mTextViewField.get(view);
                view.setPadding(0,0,0,0);
                int width = mTextView.getWidth();
                if (width == 0) {
                    // Before layout the width can still be 0; measure(0, 0) passes UNSPECIFIED
                    // specs, which gives the text's natural width.
                    mTextView.measure(0, 0);
                    width = mTextView.getMeasuredWidth();
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Each tab is made exactly as wide as its text (its padding was zeroed above),
                // with a 16dp left margin; only the last tab also gets a 16dp right margin, so the
                // strip ends with the same gap.
                params.width = width;
                params.leftMargin = padding;
                if (i == tabStrip.getChildCount() - 1) {
                    params.rightMargin = padding;
                }
                view.setLayoutParams(params);
                view.invalidate();
            }

        } catch (NoSuchFieldException e) {
            // If the field lookup fails, the error is printed and the tabs not yet handled keep
            // their default sizes.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
