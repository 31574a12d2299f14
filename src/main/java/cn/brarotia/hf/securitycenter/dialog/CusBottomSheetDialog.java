package cn.brarotia.hf.securitycenter.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

/**
 * The bottom sheet that holds the share choices.
 */
public class CusBottomSheetDialog extends BottomSheetDialog {
    public CusBottomSheetDialog(Context context) {
        super(context);
    }
}
