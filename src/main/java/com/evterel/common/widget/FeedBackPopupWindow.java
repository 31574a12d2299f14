/*
 * Shows a small focusable popup holding one feedback text. Tapping that text closes the popup and
 * passes the context and the stored record id to CommonHelper.toFeedBack. Callers set the record
 * id with setRecordId before the tap and place the popup with showAboveView.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterel.common.CommonHelper;
import com.evterel.common.R;
import com.evterel.component.utils.DensityUtil;

public class FeedBackPopupWindow extends PopupWindow {


    private Context context;
    /**
     * Stays 0 unless setRecordId is called. The click handler reads it at tap time, so the last
     * value set is the one sent.
     */
    long recordId;

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void showAboveView(View anchor) {
        int[] positions = new int[2];
        int[] outLocation = new int[2];
        anchor.getLocationOnScreen(positions);
        outLocation[0] = positions[0] + anchor.getWidth() / 2;
        outLocation[1] = positions[1];
        // The left edge is the anchor's horizontal centre minus 30dp, and the top is the anchor's
        // top minus 30dp. For example, an anchor at x=100 with width 200 has its centre at 200, so
        // the popup's x is 200 - dp2px(30).
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, outLocation[0] - DensityUtil.dp2px(context, 30), outLocation[1] - DensityUtil.dp2px(context, 30));

    }

    /**
     * 初始化弹窗
     *
     * @param context
     */
    public FeedBackPopupWindow(final Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_up_window_feed_back, null);
        setContentView(view);
        setOutsideTouchable(true);
        // On older platform versions a PopupWindow handles outside touches only when it has a
        // background, so an empty BitmapDrawable is set to let outside taps dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        TextView feedBackTv = view.findViewById(R.id.feedBackTv);
        feedBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                CommonHelper.toFeedBack(context,recordId);
            }


        });

    }
}
