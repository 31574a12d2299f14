/*
 * Hosts the map home screen, where each business tab shows one service fragment in a shared
 * container. onResume creates the fragments by class name through reflection. setHomeInfo then
 * rebuilds the tabs from the server list, and picking a tab maps its value to a fragment that
 * switchFragment swaps in with hide/show. An empty list means the region has no service: the
 * dispatch panel replaces the tabs and the "special" fragment is forced. Location and order-status
 * pushes go only to the first two fragments, and a gender dialog may appear on top of the
 * "special" one.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.CommonHelper;
import com.evterel.common.R;
import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.widget.SexDialog;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图首页
 */
public class HomeMapActivity extends BaseHomeActivity {

  /**
   * Panel shown instead of the tabs when setRegion reports no usable service in the region.
   */
  private LinearLayout dispatchLayout;
  private TabLayout    tabLayout;

  /**
   * Created on first need and then reused, so repeated checks never stack a second dialog.
   */
  private SexDialog genderDialog;

  /*********************
   * 各个tab对应的fragment
   *******************************/
  //专车
  private RxBaseFragment zhuancheFragment;
  //出租车
  private RxBaseFragment taxiFragment;
  //城际约车
  private RxBaseFragment cityLineFragment;
  //专线约车
  private RxBaseFragment customBusFragment;
  //拼车
  private RxBaseFragment carpoolFragment;
  //航班
  private RxBaseFragment airlineFragment;

  //当前选中的tab对应的fragment
  private RxBaseFragment currentFragment;

  /***********************
   * tab 数据
   ***********************************/
  private List<HomeInfo> homeInfoList;

  //tab数据、tab选择监听及当前选中的业务
  private List<HomeInfo>                             tabInfoList;
  /**
   * Built once in updateTabs. It reads tabInfoList when a tab is picked, so it always indexes into
   * the latest list.
   */
  private TabLayout.OnTabSelectedListener tabSelectedListener;
  /**
   * Read by getFragmentForSelectedTab. setRegion also sets it to a synthetic "special" entry that
   * appears in no tab.
   */
  private HomeInfo selectedTab;

  @Override
  public int getLayoutId() {
    return R.layout.activity_home_map;
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);
    tabLayout = findViewById(R.id.home_map_tl);
    homeInfoList = new ArrayList<>();

    initDispatchView();
  }

  @Override
  public void onMsgCountChanged(int msgCount) {
    showGenderDialogIfNeeded();
  }

  /**
   * 初始化派单界面
   */
  private void initDispatchView() {
    dispatchLayout = findViewById(R.id.home_map_dispatch);
    dispatchLayout.setClickable(true);

    findViewById(R.id.home_tv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CommonHelper.onHomeClick(HomeMapActivity.this);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, but each fragment is built only while its field is still null, so
    // existing instances and their state are kept.
    initFragments();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.e("Fragment", "onPause");
    // Stops loading in the visible fragment while the screen is paused. setRegion or the next tab
    // switch calls lazyLoad again.
    if (currentFragment != null) {
      currentFragment.endLoad();
    }
  }

  /**
   * 通过反射初始化所有的fragment
   */
  private void initFragments() {
    try {
      // One shared Bundle, given only to the first two fragments; the other four get no arguments.
      Bundle args = new Bundle();
      args.putBoolean("isWindow", true);
      if (zhuancheFragment == null) {
        // Each class is loaded by name. A missing class throws and ends the try block, so that
        // field and every later one stay null for this call, and the next onResume tries the null
        // ones again.
        zhuancheFragment = (RxBaseFragment) Class.forName("com.quanora.zhuanche.mvp.ZhuancheFragment").newInstance();
        zhuancheFragment.setArguments(args);
      }
      if (taxiFragment == null) {
        taxiFragment = (RxBaseFragment) Class.forName("com.quanora.taxi.mvp.TaxiFragment").newInstance();
        taxiFragment.setArguments(args);
      }
      if (cityLineFragment == null) {
        cityLineFragment = (RxBaseFragment) Class.forName("com.quanora.cityline.fragment.CityLineFragment").newInstance();
      }
      if (customBusFragment == null) {
        customBusFragment = (RxBaseFragment) Class.forName("com.garvoza.dzbus.fragment.DzBusFragment").newInstance();
      }
      if (carpoolFragment == null) {
        carpoolFragment = (RxBaseFragment) Class.forName("com.garvoza.pinche.fragment.PinCheFragment").newInstance();
      }
      if (airlineFragment == null) {
        airlineFragment = (RxBaseFragment) Class.forName("com.garvoza.airline.fragments.AirLineFragment").newInstance();
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setHomeInfo(List<HomeInfo> homeInfoList) {
    this.homeInfoList = homeInfoList;
    updateTabs(homeInfoList);
    // An empty list marks the region as having no business, which switches setRegion to the
    // dispatch panel.
    setRegion(homeInfoList.isEmpty() ? true : false);
  }

  /**
   * 更新tab数据
   */
  public void updateTabs(List<HomeInfo> homeInfoList) {
    // Tabs are rebuilt only when the new list differs from the one already shown. List.equals
    // compares element by element, so this depends on HomeInfo.equals.
    if (tabInfoList == null || !tabInfoList.equals(homeInfoList)) {
      this.tabInfoList = homeInfoList;
      if (tabLayout != null) {
        if (tabSelectedListener == null) {
          tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
              selectedTab = tabInfoList.get(tab.getPosition());
              switchFragment();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
          };

          tabLayout.setOnTabSelectedListener(tabSelectedListener);
        }

        // Tabs are added with select set to false, so no selection event fires while the strip is
        // rebuilt. One selection is made below instead.
        tabLayout.removeAllTabs();
        for (HomeInfo homeInfo : homeInfoList) {
          TabLayout.Tab tab = tabLayout.newTab().setText(homeInfo.getLabel());
          tabLayout.addTab(tab, false);
        }

        postAdjustTabWidths(tabLayout);

        // The first build selects tab 0. Later builds reselect the tab that matches the fragment
        // already showing, and switchFragment then returns early because the fragment is
        // unchanged.
        if (tabLayout.getTabCount() > 0) {
          if (currentFragment == null) {
            if (tabLayout.getTabAt(0) != null) {
              tabLayout.getTabAt(0).select();
            }
          } else {
            if (tabLayout.getTabCount() >= findCurrentTabIndex()) {
              tabLayout.getTabAt(findCurrentTabIndex()).select();
            }
          }
        }

      }
    }
  }

  /**
   * Returns the index of the first entry in homeInfoList whose value matches the visible fragment,
   * or 0 when none does. For example, with values [taxi, special] and the special fragment
   * showing, it returns 1. Both "custom" and "country" map to the custom bus fragment.
   */
  private int findCurrentTabIndex() {
    int i;
    for (i = 0; i < homeInfoList.size(); i++) {
      if ((currentFragment == zhuancheFragment && TextUtils.equals(homeInfoList.get(i).getValue(), "special"))
          || (currentFragment == taxiFragment && TextUtils.equals(homeInfoList.get(i).getValue(), "taxi"))
          || (currentFragment == cityLineFragment && TextUtils.equals(homeInfoList.get(i).getValue(), "cityline"))
          || (currentFragment == customBusFragment
          && (TextUtils.equals(homeInfoList.get(i).getValue(), "custom") || TextUtils.equals(homeInfoList.get(i).getValue(), "country")))
          || (currentFragment == airlineFragment && TextUtils.equals(homeInfoList.get(i).getValue(), "airline"))
          || (currentFragment == carpoolFragment && TextUtils.equals(homeInfoList.get(i).getValue(), "carpool"))
          ) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Maps the selected tab value to its fragment. An unknown value gives null, and so does a
   * fragment that failed to build in initFragments.
   */
  private RxBaseFragment getFragmentForSelectedTab() {
    if (TextUtils.equals(selectedTab.getValue(), "special")) {
      return zhuancheFragment;
    } else if (TextUtils.equals(selectedTab.getValue(), "taxi")) {
      return taxiFragment;
    } else if (TextUtils.equals(selectedTab.getValue(), "cityline")) {
      return cityLineFragment;
    } else if (TextUtils.equals(selectedTab.getValue(), "custom") || TextUtils.equals(selectedTab.getValue(), "country")) {
      return customBusFragment;
    } else if (TextUtils.equals(selectedTab.getValue(), "carpool")) {
      return carpoolFragment;
    } else if (TextUtils.equals(selectedTab.getValue(), "airline")) {
      return airlineFragment;
    }
    return null;
  }

  /**
   * 切换 fragment
   */
  private void switchFragment() {
    RxBaseFragment fragment = getFragmentForSelectedTab();
    // With no fragment for the value, a notice toast is shown and the current fragment stays
    // visible.
    if (fragment == null) {
      ToastUtil.showMessage(this, "业务正在重新梳理中,敬请期待...");
      return;
    }

    if (fragment == currentFragment) {
      return;
    }

    // Adds the fragment to the container only the first time. It hides the old fragment and ends
    // its loading, then shows the new one, so each switch leaves exactly one fragment visible.
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if (!fragment.isAdded()) {
      fragmentTransaction.add(R.id.home_map_fl, fragment);
    }
    if (currentFragment != null) {
      fragmentTransaction.hide(currentFragment);
      currentFragment.endLoad();
    }
    fragmentTransaction.show(fragment).commit();
    // The field is updated only after commit, because the gender check below tests which fragment
    // is visible.
    currentFragment = fragment;
    currentFragment.lazyLoad();

    showGenderDialogIfNeeded();
  }

  /**
   * 在专车页弹出填写性别的dialog
   */
  private void showGenderDialogIfNeeded() {
    // All conditions must hold: the special fragment is showing, the tab list is non-empty, state
    // is 1, and the presenter reports no open dialogs.
    if (currentFragment == zhuancheFragment && homeInfoList != null && !homeInfoList.isEmpty() && state == 1 && homePresenter.getDialogCount() == 0) {
      String userInfoStr = XApp.getPreferences().getString("userInfo", "");
      if (userInfoStr == null || TextUtils.isEmpty(userInfoStr)) {
        return;
      }
      // Parses the user info stored in preferences. A sex value of 0 or 3 shows the gender dialog.
      PassengerInfoResult passengerInfoResult = new Gson().fromJson(userInfoStr, PassengerInfoResult.class);
      if (passengerInfoResult.sex == 3 || passengerInfoResult.sex == 0) {
        if (genderDialog == null) {
          genderDialog = new SexDialog(this, null, true);
        }
        if (!genderDialog.isShowing()) {
          genderDialog.show();
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer. On the first two fragments it then clicks the fragment's
    // empty view. Only otherwise does it fall through to the base back handling.
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
      return;
    }
    if (currentFragment == zhuancheFragment || currentFragment == taxiFragment) {
      currentFragment.getEmptyView().performClick();
      return;
    }
    handleBackPress();
  }

  /**
   * 重新调整tab宽度
   */
  public void postAdjustTabWidths(final TabLayout tabLayout) {
    // Posted to the tab layout so it runs after the pending layout pass, when the tabs' text views
    // can report a width.
    tabLayout.post(() -> adjustTabWidths(tabLayout));
  }

  /**
   * Reads the private mTextView field of each tab view by reflection, clears the tab padding and
   * sets the tab width to its text width. With 16dp as the base, tab 0 gets a 16dp left margin,
   * the last tab a 16dp right margin, and every other tab a 32dp right margin. For example, with
   * three tabs the right margins are 32, 32 and 16dp. A missing field aborts the loop, and tabs
   * after that point keep their default layout.
   */
  private void adjustTabWidths(TabLayout tabLayout) {
    try {
      LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
      int textPadding = ScreenUtils.dip2px(this, 16);
      int tabPadding = textPadding * 2;
      for (int i = 0; i < tabStrip.getChildCount(); i++) {
        View tabView = tabStrip.getChildAt(i);
        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
        mTextViewField.setAccessible(true);
        TextView mTextView = (TextView) mTextViewField.get(tabView);
        tabView.setPadding(0, 0, 0, 0);
        int width = mTextView.getWidth();
        // A text view not yet laid out reports width 0, so it is measured unconstrained to get its
        // natural width.
        if (width == 0) {
          mTextView.measure(0, 0);
          width = mTextView.getMeasuredWidth();
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        params.width = width;
        if (i == 0) {
          params.leftMargin = textPadding;
        }
        if (i == tabStrip.getChildCount() - 1) {
          params.rightMargin = textPadding;
        } else {
          params.rightMargin = tabPadding;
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

  /**
   * 设置当前所在区域
   *
   * @param regionDisable 当前地区是否没有可用业务
   */
  @Override
  public void setRegion(boolean regionDisable) {
    CompanyInfo cInfo = EmUtil.getCompanyInfo();
    // Shows the company's area name and falls back to the district of the last known location when
    // the area is empty.
    if (TextUtils.isEmpty(cInfo.area)) {
      toolbar.setRegionText(EmUtil.getLastLoc().district);
    } else {
      toolbar.setRegionText(cInfo.area);
    }

    if (regionDisable) {
      dispatchLayout.setVisibility(View.VISIBLE);
      tabLayout.setVisibility(View.GONE);
      // With no service in the region, only the special fragment is used. It is reloaded if
      // already visible, and otherwise selected through a synthetic tab value.
      if (currentFragment == zhuancheFragment) {
        currentFragment.lazyLoad();
      } else {
        selectedTab = new HomeInfo();
        selectedTab.setValue("special");
        switchFragment();
      }
    } else {
      dispatchLayout.setVisibility(View.GONE);
      tabLayout.setVisibility(View.VISIBLE);
      // The tab strip is visible again. The current fragment, if any, restarts loading and the
      // gender check runs again.
      if (currentFragment != null) {
        currentFragment.lazyLoad();
        showGenderDialogIfNeeded();
      }
    }
  }

  @Override
  public void setBannerList(List<AdvInfo> advInfos) {
    startTimer();
  }

  @Override
  public void setInfo(PassengerInfoResult info) {
    super.setInfo(info);
    showGenderDialogIfNeeded();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Observers are registered here and removed in onStop, so pushes reach the fragments only
    // while the screen is visible.
    LocReceiver.getInstance().addObserver(this);
    MessageReceiver.getInstance().addObserver(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    stopTimer();
    LocReceiver.getInstance().deleteObserver(this);
    MessageReceiver.getInstance().deleteObserver(this);
  }


  @Override
  protected void refreshHomeData() {

  }

  @Override
  public void receiveLoc(EmLoc msg) {
    // Location updates go only to fragments that are attached, since the other fragments are never
    // forwarded updates.
    if (zhuancheFragment != null && zhuancheFragment.isAdded()) {
      zhuancheFragment.receiveLoc(msg);
    }
    if (taxiFragment != null && taxiFragment.isAdded()) {
      taxiFragment.receiveLoc(msg);
    }
  }

  @Override
  public void onDriverLocChange(long orderId, double longitude, double latitude, float dir, String driverName) {

  }

  @Override
  public void onOrderStatusChange(long orderId, int status, String reason) {
    if (zhuancheFragment != null && zhuancheFragment.isAdded()) {
      zhuancheFragment.onOrderStatusChange(orderId, status, reason);
    }
    if (taxiFragment != null && taxiFragment.isAdded()) {
      taxiFragment.onOrderStatusChange(orderId, status, reason);
    }
  }

  @Override
  public void stopRefresh() {

  }
}
