/*
 * Builds a dialog from a fixed layout: the Builder only stores the title, message, cancelability
 * and dismiss listener, and build() creates the dialog and applies them all at once. Builder
 * setters called after build() therefore do not change a dialog already built.
 */
package com.evterel.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.evterel.component.R;

/**
 * The spinner with a message that shows while a request runs.
 */
public class LoadingDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.build(). The layout is set here so that build()
     * can look up the message view right after construction.
     */
    private LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.component_loading_dialog);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        /**
         * Defaults to true, so the back key dismisses the dialog unless the caller turns this off.
         */
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(context);
            // A null or empty title leaves the dialog's default title as it is.
            if (!TextUtils.isEmpty(title)) dialog.setTitle(title);
            ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
            dialog.setCancelable(cancelable);
            // Outside touches never cancel, whatever cancelable is, so only the back key follows
            // the cancelable setting.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }
    }
}
