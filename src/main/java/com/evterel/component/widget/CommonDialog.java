package com.evterel.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog made from one layout, whose views are bound as soon as it is constructed. The id lets
 * a queue of dialogs tell them apart.
 */
public abstract class CommonDialog extends Dialog {

    private long dialogId;

    public CommonDialog(Context context, @LayoutRes int layoutRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(layoutRes, null, false);
        setContentView(view);
        initViews(view);
    }

    public abstract void initViews(View view);

    public long getDialogId() {
        return dialogId;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }
}
