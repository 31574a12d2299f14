/*
 * Shows a bottom-sheet dialog with two tabbed pages for picking a boarding stop and an alighting
 * stop from one station list, and hands the chosen pair to a click listener set by the caller. The
 * station list and preset indices arrive as fragment arguments, are read in onViewCreated, and are
 * copied into the arguments of two StationSelectFragment pages kept in the fragments list. A
 * selection on the boarding page comes back through getMinPosition and is pushed to the alighting
 * page. onStart sizes the sheet from the station count and stores the behavior that the
 * page-change callback later uses. Confirm attaches both positions to the clicked view as tags and
 * closes the dialog.
 */
package com.garvoza.dzbus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.evterel.common.StationBean;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.UIDisplayHelper;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.DialogQueryStationAdapter;
import com.garvoza.dzbus.fragment.StationSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择上下车点的底部弹窗
 */
public class BaseFullBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener, DialogQueryStationAdapter.OnItemClickListener {

    /**
     * Assigned only in onStart, and only when the design bottom sheet view is found; the
     * page-change callback reads it.
     */
    private ViewPagerBottomSheetBehavior<View> behavior;
    private ImageView closeView;
    private Button confirmButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<StationBean> stations;

    /**
     * Index 0 is the boarding page and index 1 the alighting page; onClick and getMinPosition rely
     * on that order.
     */
    private List<StationSelectFragment> fragments;
    /**
     * Receives the confirm button view with both positions attached as tags; while it is null,
     * confirm does nothing.
     */
    private View.OnClickListener clickListener;
    /**
     * Subtracted from the display height in computeMaxHeight; it stays 0 in this class, so the
     * subtraction leaves the height unchanged.
     */
    private int defaultPosition = 0;
    //上车点索引
    private int topIndex;
    //下车点索引
    private int downIndex;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // onStart casts getDialog() to ViewPagerBottomSheetDialog, so the dialog must be created
        // as that type.
        return new ViewPagerBottomSheetDialog(getContext(), R.style.TransparentBottomSheetStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_query_station, parent, false);

        confirmButton = inflate.findViewById(R.id.dialog_query_station_bt);
        closeView = inflate.findViewById(R.id.dialog_query_station_iv);
        tabLayout = inflate.findViewById(R.id.dialog_query_station_tl);
        viewPager = inflate.findViewById(R.id.dialog_query_station_vp);

        // Both views share onClick, which tells them apart by view id.
        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold the "data" list, because onStart calls stations.size(); indices
        // that are absent become -1.
        stations = getArguments().getParcelableArrayList("data");
        topIndex = getArguments().getInt("topIndex", -1);
        downIndex = getArguments().getInt("downIndex", -1);

        // Must run after the arguments are read, because createStationFragment copies stations,
        // topIndex and downIndex into each page's bundle.
        setupViewPager();
    }

    private StationSelectFragment createStationFragment(boolean top) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTop", top);
        bundle.putParcelableArrayList("data", stations);
        bundle.putInt("topIndex", topIndex);
        bundle.putInt("downIndex", downIndex);
        StationSelectFragment stationSelectFragment = new StationSelectFragment();
        stationSelectFragment.setArguments(bundle);
        // Only the boarding page reports clicks back here, and those clicks then drive the
        // alighting page through getMinPosition.
        if (top) {
            stationSelectFragment.setOnItemClickListener(this);
        }
        return stationSelectFragment;
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();

        StationSelectFragment up = createStationFragment(true);
        StationSelectFragment down = createStationFragment(false);

        fragments.add(up);
        fragments.add(down);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // super.instantiateItem can return a fragment already held by the child
                // FragmentManager instead of the one from getItem. The list entry is therefore
                // replaced with the instance actually shown, and the boarding page gets the
                // listener again, so onClick and getMinPosition read the live pages.
                StationSelectFragment fragment = (StationSelectFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                if (position == 0) {
                    fragment.setOnItemClickListener(BaseFullBottomSheetDialogFragment.this);
                }
                return fragment;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is titled as the boarding stop and any other position as the
                // alighting stop; setupWithViewPager below builds the tabs from these titles.
                return position == 0 ? "上车点" : "下车点";
            }
        };

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Posted, so the call runs after the page switch has been handled rather than
                // inside the callback.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        behavior.invalidateScrollingChild();
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout.setupWithViewPager(viewPager);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ViewPagerBottomSheetDialog dialog = (ViewPagerBottomSheetDialog) getDialog();
        View bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();

            int showItemNum;
            // Clamps the number of rows shown to 2..6: 10 stations give 6, 4 give 4, and 1 or 0
            // give 2.
            if (stations.size() > 6) {
                showItemNum = 6;
            } else {
                showItemNum = stations.size() > 2 ? stations.size() : 2;
            }

            // Allows 68 dp per row plus 134 dp of fixed space: 6 rows give 408 + 134 = 542 dp and
            // 2 rows give 270 dp, then dpToPx converts the total.
            int defaultHeight = UIDisplayHelper.dpToPx(showItemNum * 68 + 13 * 2 + 40 + 56 + 12);
            // If the screen height is below the computed height, 70% of the system display height
            // is used instead (1920 px gives 1344 px); otherwise the computed height stands.
            int itemNum = computeMaxHeight() < defaultHeight ? ((int) (0.7 * Resources.getSystem().getDisplayMetrics().heightPixels)) : defaultHeight;
            params.height = itemNum;

            bottomSheet.setLayoutParams(params);
            behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
            // Peek height and layout height get the same value, and the sheet opens expanded.
            behavior.setPeekHeight(itemNum);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Returns the default display's height in pixels minus defaultPosition. It falls back to
     * heightPixels from the resources when there is no context or no window manager.
     */
    private int computeMaxHeight() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;

        if (getContext() != null) {
            Point point = new Point();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getSize(point);
                screenHeight = point.y - getDefaultPosition();
            }
        }

        return screenHeight;
    }

    public int getDefaultPosition() {
        return defaultPosition;
    }

    @Override
    public void onClick(View view) {
        // Any view other than the close icon is treated as the confirm button.
        if (view.getId() == R.id.dialog_query_station_iv) {
            dismiss();
        } else {
            // Checks both list entries before reading selections from the pages.
            if(fragments.get(0) == null||  fragments.get(1) == null){
                return;
            }

            int upPosition = fragments.get(0).getSelectedPosition();
            int downPosition = fragments.get(1).getSelectedPosition();
            // Needs both pages selected and the alighting position strictly after the boarding
            // one. Boarding 2 and alighting 5 passes; 3 and 3, or 5 and 2, do nothing and show no
            // message.
            if (downPosition > upPosition && downPosition > -1 && upPosition > -1) {
                if (clickListener != null) {
                    view.setTag(R.id.up_position, upPosition);
                    view.setTag(R.id.down_position, downPosition);
                    clickListener.onClick(view);
                    dismiss();
                }
            } else {
                // Only a missing alighting stop gets a prompt, and the dialog stays open.
                if (downPosition == -1) {
                    ToastUtil.showMessage(getContext(), "请选择下车点");
                }
            }

        }
    }

    @Override
    public void getMinPosition(int minPosition) {
        // Called by the boarding page with a position, which is forwarded to the alighting page's
        // selectPosition.
        if(fragments.get(1) !=null){
            fragments.get(1).selectPosition(minPosition);
        }
    }
}
