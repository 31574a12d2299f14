/*
 * Dialog that pages advertisement entries in a ViewPager and has an image button that dismisses
 * it. initViews sizes the pager from the screen width and creates the adapter. setAdvInfos then
 * hands the list to that adapter, so initViews must have run before setAdvInfos is called.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.evterel.common.R;
import com.evterel.common.adapter.AdvPagerAdapter;
import com.evterel.common.entity.AdvInfo;
import com.evterel.component.widget.CommonDialog;

import java.util.List;

public class HomeDialog extends CommonDialog {

    private ViewPager viewPager;
    /**
     * Created in initViews and null until then; setAdvInfos and getAdapter depend on it.
     */
    private AdvPagerAdapter adapter;
    private List<AdvInfo> advList;

    public HomeDialog(@NonNull Context context) {
        super(context, R.layout.activity_home_dialog);
    }

    public void setAdvInfos(List<AdvInfo> advInfos) {
        this.advList = advInfos;
        adapter.setAdvInfos(advInfos);
    }

    @Override
    public void initViews(View view) {
        viewPager = view.findViewById(R.id.activity_home_dialog_vp);
        view.findViewById(R.id.activity_home_dialog_iv).setOnClickListener(this::onCloseClick);
        // This cast holds only while the pager's parent in activity_home_dialog is a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();//获取viewpager的布局参数
        lp.width = (int) (0.7 * Resources.getSystem().getDisplayMetrics().widthPixels);
        // The height is 4/3 of the width. On a 1080px-wide screen the pager is about 0.7*1080 =
        // 756 wide and 756/3*4 = 1008 high.
        lp.height = (int) (0.7 * Resources.getSystem().getDisplayMetrics().widthPixels / 3 * 4);//根据屏幕宽度和0.7算出高度
        viewPager.setLayoutParams(lp);
        adapter = new AdvPagerAdapter(true);
        viewPager.setAdapter(adapter);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public AdvPagerAdapter getAdapter() {
        return adapter;
    }
}
