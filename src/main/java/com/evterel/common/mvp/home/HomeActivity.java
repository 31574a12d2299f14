/*
 * Runs the home screen: a banner carousel with a dot indicator is built in code inside a frame
 * container, and a four-column business grid supports pull-to-refresh only. initViews must run
 * first, because it assigns every view field the other callbacks use. Pulling the grid to refresh
 * calls the inherited presenter's loadHomeInfo. The presenter's result comes back through
 * setHomeInfo, which calls setRegion to show either the grid or the empty layout, and through
 * stopRefresh. Banner data arrives through setBannerList, which restarts the auto-scroll timer,
 * and onStop stops that timer.
 */
package com.evterel.common.mvp.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evterel.common.CommonHelper;
import com.evterel.common.R;
import com.evterel.common.activity.BaseHomeActivity;
import com.evterel.common.adapter.AdvPagerAdapter;
import com.evterel.common.adapter.HomeAdapter;
import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.widget.BusinessDecoration;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class HomeActivity extends BaseHomeActivity {

    /**
     * The banner pager and indicator are created in initBanner rather than inflated, so these
     * fields stay null until initViews has run.
     */
    private ViewPager bannerPager;
    private MagicIndicator pageIndicator;
    private FrameLayout bannerContainer;
    private LinearLayout emptyLayout;
    private AdvPagerAdapter bannerAdapter;
    private SwipeRecyclerView businessRecycler;

    /**
     * Created in initRecyclerView; setState checks it for null because the state can arrive before
     * the grid exists.
     */
    private HomeAdapter homeAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_home;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The container lookups must come before initBanner and initRecyclerView, which add views
        // to them and configure them.
        super.initViews(savedInstanceState);
        bannerContainer = (FrameLayout) findViewById(R.id.frame_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.home_ll);
        businessRecycler = (SwipeRecyclerView) findViewById(R.id.business_recycler);

        initBanner();
        initRecyclerView();
    }

    @Override
    protected void refreshHomeData() {
        // Hands the banner pager and its adapter to the inherited scrollAdvPager.
        scrollAdvPager(bannerPager, bannerAdapter);
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        // If the adapter does not exist yet, initRecyclerView later applies the inherited state
        // field through setMode.
        if (homeAdapter != null) {
            homeAdapter.setMode(state);
        }
    }

    @Override
    public void onMsgCountChanged(int msgNum) {

    }

    @Override
    public void receiveLoc(EmLoc loc) {

    }

    /**
     * Gives the pager a 10dp margin on every side and a 3:2 aspect ratio. Example: a 1080px screen
     * at density 3 gives a 30px margin, a width of 1080 - 60 = 1020 and a height of 1020 / 3 * 2 =
     * 680.
     */
    private void initBanner() {
        bannerPager = new ViewPager(this);
        int margin = DensityUtil.dp2px(this, 10);
        float width = DensityUtil.getScreenWidth(this) - 2 * margin;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) (width / 3 * 2));
        layoutParams.bottomMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        bannerContainer.addView(bannerPager, layoutParams);

        // FrameLayout draws later children on top, so adding the indicator after the pager
        // overlays it on the banner's bottom centre.
        pageIndicator = new MagicIndicator(this);

        FrameLayout.LayoutParams indicatorParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dp2px(this, 40));
        indicatorParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bannerContainer.addView(pageIndicator, indicatorParam);

        bannerAdapter = new AdvPagerAdapter(false);
        bannerPager.setAdapter(bannerAdapter);
    }

    @Override
    public void initRecyclerView() {
        // A tap on home_tv (shown inside the empty layout) is delegated to
        // CommonHelper.onHomeClick.
        findViewById(R.id.home_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.onHomeClick(HomeActivity.this);
            }
        });

        // Only pull-to-refresh is used, so onLoadMore below is left empty.
        businessRecycler.setLoadMoreEnable(false);
        businessRecycler.setRefreshEnable(true);
        businessRecycler.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                homePresenter.loadHomeInfo();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The span count of 4 matches the column count given to BusinessDecoration below.
        GridLayoutManager manager = new GridLayoutManager(this, 4);

        businessRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        businessRecycler.setLayoutManager(manager);
        homeAdapter = new HomeAdapter(this, R.layout.home_item);
        businessRecycler.setAdapter(homeAdapter);
        // Applies whatever state the base class already holds, in case setState ran before this
        // adapter existed.
        homeAdapter.setMode(state);
        businessRecycler.getRecyclerView().addItemDecoration(new BusinessDecoration(this, 4));
    }

    @Override
    public void stopRefresh() {
        businessRecycler.complete();
    }

    @Override
    public void setHomeInfo(List<HomeInfo> list) {
        // list must be non-null, because isEmpty is called on it before anything else.
        setRegion(list.isEmpty());
        // Replaces the adapter data only when the contents differ, so an unchanged refresh does
        // not rebind the grid.
        if (!homeAdapter.getData().equals(list))
            homeAdapter.setNewData(list);
    }

    @Override
    public void setBannerList(List<AdvInfo> newAdvList) {
        // Nothing is reset when the new list equals the current one, so an unchanged reload does
        // not restart the timer or reset the indicator.
        if (!bannerAdapter.getAdvInfos().equals(newAdvList)) {
            bannerAdapter.setAdvInfos(newAdvList);

            // The dots are hidden for zero or one ad, since there is nothing to page between.
            if (newAdvList.size() <= 1) {
                pageIndicator.setVisibility(View.GONE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }

            initIndicator(newAdvList.size());

            startTimer();
        }
    }

    /**
     * Builds a new navigator on every call so that the dot count matches size, shows the first
     * page as selected and binds the indicator to the pager's page changes.
     */
    public void initIndicator(int size) {
        CircleNavigator circleNavigator = new CircleNavigator(this);
        circleNavigator.setCircleCount(size);
        circleNavigator.setCircleColor(Color.WHITE);
        pageIndicator.setNavigator(circleNavigator);
        pageIndicator.onPageSelected(0);
        ViewPagerHelper.bind(pageIndicator, bannerPager);
    }

    @Override
    public void setRegion(boolean isEmpty) {
        CompanyInfo companyInfo = EmUtil.getCompanyInfo();
        // Shows the company's area when it is set. If that text is null or empty, it falls back to
        // the district of the last known location.
        if (TextUtils.isEmpty(companyInfo.area)) {
            toolbar.setRegionText(EmUtil.getLastLoc().district);
        } else {
            toolbar.setRegionText(companyInfo.area);
        }


        // Exactly one of the grid and the empty layout is visible at any time.
        if (isEmpty) {
            businessRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            businessRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start drawer. Only when the drawer is closed does
        // handleBackPress run.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            handleBackPress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the list into its refreshing state each time the screen returns to the foreground.
        businessRecycler.setRefreshing(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops banner auto-scrolling while the screen is not visible. setBannerList restarts it
        // when a changed list arrives.
        stopTimer();
    }

    @Override
    public void onDriverLocChange(long orderId, double currLat, double currLng, float bearing, String address) {

    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String msg) {

    }
}
