package com.evterel.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evterel.component.utils.DensityUtil;

/**
 * Spacing of a grid of the given column count: 10dp between rows, and the row's free width shared
 * so that every column keeps the same width.
 */
public class BusinessDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public BusinessDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        this.spacing = DensityUtil.dp2px(context, 10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position < spanCount ? 0 : spacing;
    }
}
