/*
 * Gives each grid cell left and right offsets based on its column, plus a fixed 8dp bottom gap.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evterel.component.utils.DensityUtil;

/**
 * Even gaps between the cells of a grid of phrase tags with the given number of columns.
 */
public class EvaDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int spanCount;

    public EvaDecoration(Context context, int spanCount) {
        this.space = DensityUtil.dp2px(context, 8);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % spanCount;
        // The left offset shrinks and the right grows across the row, so each gap between
        // neighbours sums to space. For example, with space 24 and 3 columns, column 0 gets 24
        // left and 8 right, and column 1 gets 16 and 16.
        outRect.left = space * (spanCount - column) / spanCount;
        outRect.right = space * (column + 1) / spanCount;
        outRect.bottom = space;
    }
}
