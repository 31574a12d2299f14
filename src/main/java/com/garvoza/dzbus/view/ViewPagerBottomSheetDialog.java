package com.garvoza.dzbus.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;

/**
 * The bottom sheet dialog of the station sheets, whose sheet (R.id.design_bottom_sheet) takes a
 * ViewPagerBottomSheetBehavior through ViewPagerBottomSheetBehavior.from.
 */
public class ViewPagerBottomSheetDialog extends BottomSheetDialog {

    public ViewPagerBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }
}
