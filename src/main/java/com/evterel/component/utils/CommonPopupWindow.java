package com.evterel.component.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A pop-up made from one layout. Subclasses look up its views (initView), bind them (initEvent)
 * and may set the window up further (initWindow, calling super); all three run on construction.
 * A touch outside closes it.
 */
public abstract class CommonPopupWindow {

    private final View contentView;
    private final PopupWindow popupWindow;

    public CommonPopupWindow(Context context, @LayoutRes int layoutRes, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        popupWindow = new PopupWindow(contentView, width, height, true);
        initView();
        initEvent();
        initWindow();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
