/*
 * Shows and hides a waiting dialog in response to Handler messages: what 1 builds and shows it,
 * what 2 dismisses it, and other codes are ignored. The dialog's dismiss callback is forwarded to
 * the ProgressDismissListener given at construction.
 */
package com.evterel.component.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evterel.component.R;
import com.evterel.component.widget.LoadingDialog;

public class DialogHandler extends Handler {

    private LoadingDialog progressDialog;
    private Context context;
    private boolean cancelable;
    private ProgressDismissListener listener;

    public DialogHandler(Context context, boolean cancelable, ProgressDismissListener listener) {
        this.context = context;
        this.cancelable = cancelable;
        this.listener = listener;
    }

    private void showDialog() {
        // A new dialog is built on every show request, and it replaces the reference that
        // dismissDialog acts on.
        progressDialog = new LoadingDialog.Builder(context)
                .setTitle("")
                .setMessage(context.getString(R.string.wait))
                .setCancelable(cancelable)
                .setOnDismissListener(this::onDialogDismiss)
                .build();
        if (!progressDialog.isShowing()) {
            // Showing is skipped when the context is an Activity that is finishing; other contexts
            // show directly.
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            progressDialog.show();
        }
    }

    private void onDialogDismiss(DialogInterface di) {
        // The listener must be non-null, since it is called without a check.
        listener.onProgressDismiss();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                showDialog();
                break;
            case 2:
                dismissDialog();
                break;
        }
    }
}
