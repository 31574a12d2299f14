package com.evterel.component.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A pop-up window over a layout: a subclass finds its views in initView and binds them in
 * initEvent; initWindow sets up the window (outside taps close it), subclasses add to it.
 */
public abstract class CommonPopupWindow {

    protected Context context;
    protected View contentView;
    protected PopupWindow popupWindow;

    public CommonPopupWindow(Context context, @LayoutRes int layoutRes, int width, int height) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        popupWindow = new PopupWindow(contentView, width, height, true);
        initView();
        initEvent();
        initWindow();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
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
