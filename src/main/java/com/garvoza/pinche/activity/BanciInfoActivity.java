/*
 * Shows seven day-by-day pages of trips between two stations, starting today, in a ViewPager
 * linked to a TabLayout. initViews reads the stations and a requested day from the intent.
 * initTabs then builds one BanciInfoFragment per day, labels the tabs with dates and selects the
 * tab whose label contains the requested day. A tab listener keeps currentTab in step with the
 * selected tab, and the previous and next buttons move it by one; each button is disabled at its
 * end of the range. After layout, applyTabPadding uses reflection to size each tab to its text
 * width.
 */
package com.garvoza.pinche.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.adapter.VpAdapter;
import com.evterel.common.entity.Station;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.luck.picture.lib.tools.ScreenUtils;
import com.garvoza.pinche.R;
import com.garvoza.pinche.fragment.BanciInfoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/pinche/BanciInfoActivity")
public class BanciInfoActivity extends RxBaseActivity {

    /**
     * Read from the intent extras in initViews; passed to every day's fragment and used in the
     * toolbar title.
     */
    public Station startStation;
    public Station endStation;
    /**
     * The day to preselect, matched as a substring of the tab labels.
     */
    public String day;

    TabLayout tabLayout;
    ImageView subButton;
    ImageView addButton;

    ViewPager viewPager;

    private List<Fragment> fragments;
    private VpAdapter pagerAdapter;

    /**
     * Index of the selected tab, 0 to 6; the listener in initTabs overwrites it on every
     * selection.
     */
    private int currentTab = 0;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(this::onBackClicked);
        cusToolbar
                .setTitle(startStation.stationName + "-" + endStation.stationName);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_banci_info;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        startStation = (Station) getIntent().getSerializableExtra("startStation");
        endStation = (Station) getIntent().getSerializableExtra("endStation");
        day = getIntent().getStringExtra("day");

        subButton = findViewById(R.id.sub);
        addButton = findViewById(R.id.add);

        tabLayout = findViewById(R.id.tab_tl);
        viewPager = findViewById(R.id.view_pager);

        // The page starts on tab 0, so there is no earlier day to go back to.
        subButton.setEnabled(false);
        addButton.setEnabled(true);

        initTabs();

        subButton.setOnClickListener(this::onPrevDayClicked);
        addButton.setOnClickListener(this::onNextDayClicked);
    }

    private void onPrevDayClicked(View v) {
        // Selecting the tab fires the listener, which recomputes currentTab and the button states;
        // since the buttons are disabled at tabs 0 and 6, these clicks cannot move the index
        // outside 0..6.
        currentTab--;
        tabLayout.getTabAt(currentTab).select();
    }

    private void onNextDayClicked(View v) {
        currentTab++;
        tabLayout.getTabAt(currentTab).select();
    }


    private void initTabs() {
        initFragments();
        // With only seven pages, a limit of 7 keeps every day's fragment alive once it is created,
        // so switching days does not rebuild pages.
        viewPager.setOffscreenPageLimit(7);

        pagerAdapter = new VpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page, which is why getTabAt(0..6) below
        // finds tabs.
        tabLayout.setupWithViewPager(viewPager);

        layoutTabs(tabLayout);


        // The listener is added before the labelling loop, so the select() call in that loop
        // already updates currentTab and the buttons.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                Log.e("BanciInfoActivity", "onTabSelected" + currentTab);
                if (currentTab == 0) {
                    subButton.setEnabled(false);
                } else {
                    subButton.setEnabled(true);
                }
                if (currentTab == 6) {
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


        // Offsets are whole days in milliseconds; for i = 6 that is 518,400,000, which still fits
        // in int before it is added to the long time.
        for (int i = 0; i < 7; i++) {
            String dateStr = TimeUtil.getTime("MM月dd日",
                    System.currentTimeMillis() +
                            i * 24 * 60 * 60 * 1000);
            if (i == 0) {
                dateStr += "今天";
            }
            tabLayout.getTabAt(i).setText(dateStr);
            // If several labels contained day, the last match would win because each select()
            // replaces the one before; if none matches, the tab that setupWithViewPager selected
            // stays selected.
            if (dateStr.contains(day)) {
                tabLayout.getTabAt(i).select();
            }
        }

    }

    /**
     * Fragment i matches tab i: each gets its own date in yyyy-MM-dd form and both stations
     * through its arguments bundle.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            BanciInfoFragment fragment = new BanciInfoFragment();
            String day = TimeUtil.getTime("yyyy-MM-dd",
                    System.currentTimeMillis() + i * 24 * 60 * 60 * 1000);
            Bundle bundle = new Bundle();
            bundle.putString("day", day);
            bundle.putSerializable("startStation", startStation);
            bundle.putSerializable("endStation", endStation);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }


    // 通过反射拿到 tabLayout 中的 TabView，按文字宽度设置 TabView 的宽度与左右间距

    public void layoutTabs(TabLayout tabLayout) {
        // 延迟到View初始化完成
        tabLayout.post(() -> applyTabPadding(tabLayout));
    }

    /**
     * Runs from post, after layout, when the tab views may already have widths.
     */
    private void applyTabPadding(TabLayout tabLayout) {
        try {
            // The first child of the TabLayout is taken as the strip that holds the tab views.
            LinearLayout slidingTabStrip = (LinearLayout) tabLayout.getChildAt(0);
            int padding = ScreenUtils.dip2px(this, 16);

            for (int i = 0; i < slidingTabStrip.getChildCount(); ++i) {
                View tabView = slidingTabStrip.getChildAt(i);

                //拿到tabView的mTextView字段
                Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                // Reads each tab view's private mTextView field; if the field is missing, the
                // exception ends the loop and the remaining tabs keep their default sizes.
                mTextViewField.setAccessible(true);

                TextView textView = (TextView) mTextViewField.get(tabView);

                // Padding is zeroed so the tab is exactly as wide as its text and spacing comes
                // only from the margins set below.
                tabView.setPadding(0, 0, 0, 0);

                //测量textView的宽度
                int width;
                width = textView.getWidth();
                if (width == 0) {
                    // measure(0, 0) passes UNSPECIFIED specs, which gives the text's natural size
                    // when the view has not been laid out yet.
                    textView.measure(0, 0);
                    width = textView.getMeasuredWidth();
                }

                //设置tab宽度与左右间距为16dp
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.width = width;
                // Each tab gets a 16 dp left margin and only the last one also gets a right
                // margin, so the seven tabs have equal 16 dp gaps between them and at both ends.
                params.leftMargin = padding;
                if (i == slidingTabStrip.getChildCount() - 1) {
                    params.rightMargin = padding;
                }
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
