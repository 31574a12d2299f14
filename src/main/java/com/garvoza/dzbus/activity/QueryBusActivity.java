/*
 * Lists bus runs between two stations for the next seven days, with one QueryBusFragment per day
 * in a ViewPager paired with a TabLayout. Each fragment's arguments get the station ids, names,
 * addresses and start sequence from the launching intent, plus its own day's date. The previous
 * and next buttons move the selected tab by one, and a tab listener keeps selectedIndex and the
 * buttons' enabled state in step, so the buttons only reach tabs 0 to 6. An optional "day" extra
 * preselects the matching tab.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.adapter.VpAdapter;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.luck.picture.lib.tools.ScreenUtils;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.fragment.QueryBusFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class QueryBusActivity extends RxBaseActivity {

    ImageView subButton;
    ImageView addButton;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Optional preselected date; the code drops its first five characters, so a value shaped like
     * yyyy-MM-dd becomes MM-dd before it is compared with the tab titles.
     */
    public String day;
    private List<Fragment> fragments;
    private VpAdapter pagerAdapter;
    /**
     * Index of the selected tab, from 0 to 6; the button handlers change it and the tab listener
     * resets it.
     */
    private int selectedIndex = 0;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(view -> onBackClick(view));
        String start = getIntent().getStringExtra("startName");
        String end = getIntent().getStringExtra("endName");
        toolbar.setTitle(start + "-" + end);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * 返回当前视图ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_query_bus;
    }

    /**
     * 初始化 view
     *
     * @param savedInstanceState 保存状态
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        day = getIntent().getStringExtra("day");

        subButton = findViewById(R.id.sub);
        addButton = findViewById(R.id.add);
        tabLayout = findViewById(R.id.tab_tl);
        viewPager = findViewById(R.id.view_pager);

        // The page starts on today, so there is no earlier day to go back to.
        subButton.setEnabled(false);
        addButton.setEnabled(true);

        setupTabs();

        subButton.setOnClickListener(view -> onSubDayClick(view));

        addButton.setOnClickListener(view -> onAddDayClick(view));
    }

    private void onSubDayClick(View view) {
        // Relies on the previous button being disabled at index 0; otherwise getTabAt would return
        // null here.
        selectedIndex--;
        tabLayout.getTabAt(selectedIndex).select();
    }

    private void onAddDayClick(View view) {
        // Relies on the next button being disabled at index 6, the last of the seven tabs.
        selectedIndex++;
        tabLayout.getTabAt(selectedIndex).select();
    }

    private void setupTabs() {//显示日期选项
        // Linking the pager first means the tabs are created from the adapter when it is set a few
        // lines below, and the titles are written over them afterwards.
        tabLayout.setupWithViewPager(viewPager);

        buildDayFragments();

        // A limit of 7 with seven pages keeps every day's fragment alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(7);
        pagerAdapter = new VpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        setTabLayoutStyle(tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedIndex = tab.getPosition();
                if (selectedIndex == 0) {
                    subButton.setEnabled(false);
                } else {
                    subButton.setEnabled(true);
                }
                // Index 6 is the last of the seven tabs built in buildDayFragments, so the next
                // button turns off there.
                if (selectedIndex == 6) {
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

        for (int i = 0; i < 7; i++) {
            // The offset i × 86,400,000 ms fits in int for every i up to 6 (604,800,000), so the
            // int product is safe. The "MM-dd" result becomes "MM月dd日", and the first tab also
            // gets " 今天".
            String title = TimeUtil.getTime("MM-dd", System.currentTimeMillis() + i * 24 * 60 * 60 * 1000);
            title = title.replace("-", "月") + "日";
            if (i == 0) {
                title += " 今天";
            }
            tabLayout.getTabAt(i).setText(title);
            // Selecting the matching tab fires the listener added above, which updates
            // selectedIndex and both buttons.
            if (!TextUtils.isEmpty(day) && title.contains(day.substring(5).replace("-", "月"))) {
                tabLayout.getTabAt(i).select();
            }

        }

    }

    private void buildDayFragments() {
        fragments = new ArrayList<>();
        // Each fragment gets its day as yyyy-MM-dd. A missing station id defaults to 0 and a
        // missing start sequence defaults to 1.
        for (int i = 0; i < 7; i++) {
            QueryBusFragment fragment = new QueryBusFragment();
            Bundle bundle = new Bundle();
            bundle.putString("day", TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + i * 24 * 60 * 60 * 1000));
            bundle.putLong("startId", getIntent().getLongExtra("startId", 0));
            bundle.putLong("endId", getIntent().getLongExtra("endId", 0));
            bundle.putString("startName", getIntent().getStringExtra("startName"));
            bundle.putString("endName", getIntent().getStringExtra("endName"));
            bundle.putString("startAddress", getIntent().getStringExtra("startAddress"));
            bundle.putString("endAddress", getIntent().getStringExtra("endAddress"));
            bundle.putInt("startSequence", getIntent().getIntExtra("startSequence", 1));//站点所在的顺序
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    public void setTabLayoutStyle(TabLayout tabLayout) {
        // Posted so the resizing runs after the tabs have been laid out and their text widths are
        // known.
        tabLayout.post(() -> fitTabWidths(tabLayout));
    }

    private void fitTabWidths(TabLayout tabLayout) {
        try {
            // The TabLayout's first child is the strip that holds one view per tab. Each tab view
            // is read through its private mTextView field by reflection.
            LinearLayout layoutByIndex = (LinearLayout) tabLayout.getChildAt(0);
            final int margin = ScreenUtils.dip2px(QueryBusActivity.this, 16);
            for (int i = 0; i < layoutByIndex.getChildCount(); i++) {
                View child = layoutByIndex.getChildAt(i);
                Field mTextViewField = child.getClass().getDeclaredField("mTextView");
                mTextViewField.setAccessible(true);
                TextView mTextView = (TextView) mTextViewField.get(child);
                // Each tab loses its padding, takes its text's width and gets a 16dp left margin;
                // only the last tab also gets a right margin, so the row ends with the same gap it
                // starts with.
                child.setPadding(0, 0, 0, 0);
                int width = mTextView.getWidth();
                if (width == 0) {
                    // measure(0, 0) passes unspecified size specs, giving the text's natural width
                    // when it has not been laid out yet.
                    mTextView.measure(0, 0);
                    width = mTextView.getMeasuredWidth();
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.width = width;
                params.leftMargin = margin;
                if (i == layoutByIndex.getChildCount() - 1) {
                    params.rightMargin = margin;
                }
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (NoSuchFieldException e) {
            // If the field is missing or cannot be read, the trace is printed and any tabs not yet
            // resized keep their default layout.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
