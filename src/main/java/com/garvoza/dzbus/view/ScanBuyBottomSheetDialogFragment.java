/*
 * Shows a bottom-sheet list of stations for picking a single alighting stop when buying by scan,
 * and hands the chosen StationBean to a click listener set by the caller. onViewCreated reads the
 * station list and a station id from the arguments and gives both to a ScanBuyAdapter that tracks
 * the selection. onStart sizes the sheet from the station count. On confirm, the adapter's
 * selected id is matched against the list, and the matching station travels to the listener as a
 * view tag before the dialog closes.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evterel.common.StationBean;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.UIDisplayHelper;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.ScanBuyAdapter;

import java.util.ArrayList;

/**
 * 扫码购票时选择下车点的底部弹窗
 */
public class ScanBuyBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Assigned in onStart when the design bottom sheet view exists; not read again in this class.
     */
    private ViewPagerBottomSheetBehavior<View> behavior;
    private View closeView;
    private View confirmButton;
    private RecyclerView recyclerView;
    private TextView titleView;

    private ArrayList<StationBean> stations;
    /**
     * Passed to ScanBuyAdapter together with the list.
     */
    private long stationId;

    /**
     * Gets the confirm view with the chosen StationBean under the R.id.item tag; while it is null,
     * confirm does nothing at all.
     */
    private View.OnClickListener clickListener;
    private ScanBuyAdapter adapter;

    /**
     * Kept at 0 here, so computeMaxHeight returns the display height unchanged.
     */
    private int defaultPosition = 0;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // onStart casts getDialog() to this type, so both must match.
        return new ViewPagerBottomSheetDialog(getContext(), R.style.TransparentBottomSheetStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_scan_buy, parent, false);

        confirmButton = inflate.findViewById(R.id.dialog_scan_buy_bt);
        closeView = inflate.findViewById(R.id.dialog_scan_buy_iv);
        titleView = inflate.findViewById(R.id.dialog_scan_buy_tv);
        recyclerView = inflate.findViewById(R.id.dialog_scan_buy_rv);

        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list arrives as a Serializable under "data" and must be present, since onStart calls
        // stations.size().
        stations = (ArrayList<StationBean>) getArguments().getSerializable("data");
        stationId = getArguments().getLong("id");

        // Runs after the arguments are read, because the adapter is built from stations and
        // stationId.
        setupList();
    }

    private void setupList() {
        titleView.setText("选择下车点");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is kept in a field because onClick asks it for the selected id.
        recyclerView.setAdapter(adapter = new ScanBuyAdapter(stationId, stations));
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the dialog with the soft keyboard hidden.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ViewPagerBottomSheetDialog dialog = (ViewPagerBottomSheetDialog) getDialog();
        View bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();

            int showItemNum;
            // Rows shown range from 2 to 6: 9 stations give 6, 5 give 5, 1 gives 2.
            if (stations.size() > 6) {
                showItemNum = 6;
            } else {
                showItemNum = stations.size() > 2 ? stations.size() : 2;
            }

            // 68 dp per row plus 110 dp of fixed space: 6 rows give 408 + 110 = 518 dp and 2 rows
            // give 246 dp, before conversion to pixels.
            int defaultHeight = UIDisplayHelper.dpToPx(showItemNum * 68 + 12 * 2 + 30 + 44 + 12);
            // Falls back to 70% of the system display height when the screen is shorter than the
            // computed height; otherwise the computed height is used for both peek and layout
            // height.
            int itemNum = computeMaxHeight() < defaultHeight ? ((int) (0.7 * Resources.getSystem().getDisplayMetrics().heightPixels)) : defaultHeight;
            params.height = itemNum;

            bottomSheet.setLayoutParams(params);
            behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(itemNum);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Default display height in pixels minus defaultPosition, or the resources' heightPixels when
     * there is no context or no window manager.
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
        // The close icon only dismisses; only the confirm id goes on to select a station.
        if (view.getId() == R.id.dialog_scan_buy_iv) {
            dismiss();
        } else if (view.getId() == R.id.dialog_scan_buy_bt) {
            if (clickListener != null) {
                StationBean selected = null;
                // Linear scan that stops at the first station whose id equals the adapter's
                // selected id.
                for (StationBean station : stations) {
                    if (station.id == adapter.getSelectedId()) {
                        selected = station;
                        break;
                    }
                }

                // Without a match, a failure message is shown instead of calling the listener.
                if (selected != null) {
                    view.setTag(R.id.item, selected);
                    clickListener.onClick(view);
                } else {
                    ToastUtil.showMessage(getContext(), "数据获取失败");
                }

                // Dismisses whether or not a match was found, but only when a listener is set.
                dismiss();
            }

        }
    }

}
