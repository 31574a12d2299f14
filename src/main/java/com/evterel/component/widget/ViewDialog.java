/*
 * Puts a view supplied by the caller into a Dialog that cannot be cancelled, and runs the
 * subclass's bindView on it during construction.
 */
package com.evterel.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog showing a given view; the subclass binds the view's clicks in bindView.
 */
public abstract class ViewDialog {

    private final Dialog dialog;

    public ViewDialog(Context context, View view) {
        dialog = new Dialog(context);
        // A view can have only one parent, so it is detached from any former one first.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // Runs inside the constructor, before the subclass's own fields are initialised, so
        // bindView must not rely on them.
        bindView(view);
    }

    public abstract void bindView(View view);

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
