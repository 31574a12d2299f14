/*
 * Wraps an AlertDialog. The Builder forwards the title, message and two buttons to an
 * AlertDialog.Builder, and create() wraps the result. After that, MsgDialog only changes
 * cancelability, shows and dismisses that one dialog.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * A message with up to two buttons; each button closes the dialog and then runs its listener.
 */
public class MsgDialog {

    /**
     * A callback with no arguments, so button handlers need neither the dialog nor the button
     * index.
     */
    public interface OnClickListener {
        void onClick();
    }

    private final AlertDialog dialog;

    private MsgDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Ties back-key and outside-touch cancelling to the same flag. Returns this so it can be
     * chained before showDialog().
     */
    public MsgDialog cancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public static class Builder {

        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            // The AlertDialog's dialog and which arguments are dropped. The listener is called
            // without a null check, so it must not be null.
            builder.setPositiveButton(text, (d, w) -> listener.onClick());
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            builder.setNegativeButton(text, (d, w) -> listener.onClick());
            return this;
        }

        /**
         * Each call creates a new AlertDialog from the builder's current settings.
         */
        public MsgDialog create() {
            return new MsgDialog(builder.create());
        }
    }
}
