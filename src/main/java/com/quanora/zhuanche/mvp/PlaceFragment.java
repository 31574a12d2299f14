/*
 * Top panel for choosing start and end places and a business type. Each business supplied by the
 * host becomes one tab, and a MoreDialog lists the same businesses. Choosing a tab or a dialog
 * entry updates selectedBusiness, which the host reads through getSelectedBusiness. Place, refresh
 * and security clicks go to the bridge or open the security dialog, and after the tabs are built
 * each one is shrunk to its text width with a fixed right margin.
 */
package com.quanora.zhuanche.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;

import com.evterel.common.CommonHelper;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.luck.picture.lib.tools.ScreenUtils;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.ZcBusiness;
import com.quanora.zhuanche.widget.MoreDialog;

import java.lang.reflect.Field;
import java.util.List;

public class PlaceFragment extends Fragment implements MoreDialog.OnClickTypeListener {

    ImageView moreButton;

    TextView startPlaceText;

    TextView endPlaceText;

    private TextView titleText;

    ImageView refreshButton;

    TabLayout tabLayout;

    private ActFragmentBridge bridge;

    private List<ZcBusiness> businesses;

    private ZcBusiness selectedBusiness;

    MoreDialog moreDialog;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Shows the title only for the value "1"; anything else, null included, hides it. Needs the
     * view to exist.
     */
    public void setTitleVisible(String isZhuancheOrCC) {
        titleText.setVisibility(TextUtils.equals(isZhuancheOrCC, "1") ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemnt_zhuanche_place, container, false);
        startPlaceText = (TextView) view.findViewById(R.id.start_place);
        endPlaceText = (TextView) view.findViewById(R.id.end_place);
        refreshButton = (ImageView) view.findViewById(R.id.refresh_btn);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        moreButton = (ImageView) view.findViewById(R.id.rl_more);
        titleText = (TextView) view.findViewById(R.id.tv_title);

        startPlaceText.setOnClickListener(v -> onStartPlaceClick(v));
        endPlaceText.setOnClickListener(v -> onEndPlaceClick(v));
        refreshButton.setOnClickListener(v -> onRefreshClick(v));
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreDialog != null) {
                    moreDialog.showDialog();
                }
            }
        });
        view.findViewById(R.id.sec_center).setOnClickListener(v -> onSecCenterClick(v));
        return view;
    }

    /**
     * Type 0 asks the host for the start place, and type 1 for the end place.
     */
    void onStartPlaceClick(View v) {
        if (bridge != null) {
            bridge.toChosePlace(0);
        }
    }

    void onEndPlaceClick(View v) {
        if (bridge != null) {
            bridge.toChosePlace(1);
        }
    }

    void onRefreshClick(View v) {
        if (bridge != null) {
            bridge.locRefresh();
        }
    }

    /**
     * Requires login, then opens the security dialog with the stored credentials, the passenger's
     * phone and name, and the last known location.
     */
    void onSecCenterClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }
        String password = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String token = XApp.getPreferences().getString("sp_token", "");
        SecurityDialog securityDialog = new SecurityDialog(getActivity(), EmUtil.getPasId(), AppConfig.SECURITY_HOST, password, token, 0, null, XApp.getPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                AppConfig.SECURITY_APP_KEY, AppConfig.SECURITY_APP_SECRET, XApp.getPreferences().getString("passenger_name", ""), AppConfig.APP_KEY, AppConfig.APP_SECRET);
        securityDialog.show();
    }

    /**
     * Ignores null or empty lists, and rebuilds the tabs only when the new list differs by equals
     * from the stored one, so repeated pushes of equal data keep the current tab. The list is
     * stored even before the view exists; in that case showTabs builds nothing and no MoreDialog
     * is created.
     */
    public void setBusinesses(List<ZcBusiness> businesses) {
        if (businesses == null || businesses.size() == 0) {
            return;
        }
        if (this.businesses == null || !this.businesses.equals(businesses)) {
            this.businesses = businesses;
            showTabs(businesses);
        }
    }

    /**
     * Unlike setEndPlace, this does not check isAdded, so it needs the view to exist.
     */
    public void setStartPlace(String startPlace) {
        startPlaceText.setText(startPlace);
    }

    public void setEndPlace(String endPlace) {
        if (isAdded()) {
            endPlaceText.setText(endPlace);
        }
    }

    public ZcBusiness getSelectedBusiness() {
        return selectedBusiness;
    }

    private void showTabs(List<ZcBusiness> businesses) {
        if (tabLayout != null) {
            tabLayout.removeAllTabs();

            for (ZcBusiness business : businesses) {
                TabLayout.Tab tab = tabLayout.newTab().setText(business.getText());
                tabLayout.addTab(tab);
            }

            // Old listeners are dropped so that repeated rebuilds do not stack them.
            tabLayout.clearOnTabSelectedListeners();

            //初始化更多的弹窗
            moreDialog = new MoreDialog(getActivity(), this.businesses);
            moreDialog.setOnClickTypeListener(this);
            // The listener is added after the tabs, so the automatic selection of the first added
            // tab is not reported to it; the assignment below covers that case.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab positions equal list indices because the tabs were added in list order.
                    selectedBusiness = PlaceFragment.this.businesses.get(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            selectedBusiness = businesses.get(0);
            postTabPadding(tabLayout);
        }
    }

    @Override
    public void onClickType(ZcBusiness businesse, int index) {
        selectedBusiness = businesse;
        tabLayout.setScrollPosition(index, 0, true);
    }

    /**
     * Posting defers the resize until the TabLayout has gone through a layout pass.
     */
    public void postTabPadding(TabLayout tabLayout) {
        tabLayout.post(() -> {
            adjustTabPadding(tabLayout);
        });
    }

    /**
     * Child 0 of the TabLayout is the strip that holds the tab views. If a tab's mTextView field
     * is missing or not accessible, the exception is printed, and tabs already handled keep their
     * new size.
     */
    private void adjustTabPadding(TabLayout tabLayout) {
        try {
            LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
            // 16 dp, converted to pixels, becomes the gap after each tab.
            int padding = ScreenUtils.dip2px(getActivity(), 16);
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);

                //拿到tabView的mTextView属性
                Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                mTextViewField.setAccessible(true);

                TextView mTextView = (TextView) mTextViewField.get(tabView);

                // Padding is cleared so the tab's width equals the text width set below.
                tabView.setPadding(0, 0, 0, 0);

                // Size each tab to its text width, measuring it if not laid out yet
                int width = mTextView.getWidth();
                if (width == 0) {
                    // measure(0, 0) passes UNSPECIFIED specs, which yields the text's natural
                    // width.
                    mTextView.measure(0, 0);
                    width = mTextView.getMeasuredWidth();
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.width = width;
                params.rightMargin = padding;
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
