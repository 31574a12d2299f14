package com.evterel.component.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A pop-up of one layout: the subclass looks up its views in initView, sets their listeners in
 * initEvent and may change the window in initWindow, all once, when it is built.
 */
public abstract class CommonPopupWindow {

    private final View contentView;
    private final PopupWindow popupWindow;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        popupWindow = new PopupWindow(contentView, width, height, true);
        initView();
        initEvent();
        initWindow();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    /**
     * Closes on a touch outside it.
     */
    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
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
