/*
 * Holds one callback that is handed the chosen ZcBusiness; calling the setter again replaces the
 * earlier listener.
 */
package com.quanora.cityline.widget;

import com.quanora.cityline.entity.ZcBusiness;

public class MoreDialog {
    private OnClickTypeListener listener;


    public interface OnClickTypeListener {
        void onClickType(ZcBusiness zcBusiness);
    }


    public void setOnClickTypeListener(OnClickTypeListener listener) {
        this.listener = listener;
    }

}
