/*
 * Builds a new two-item popup menu, anchored to the given view, every time show is called; nothing
 * is kept between calls.
 */
package com.evterel.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;

/**
 * The "more" menu of a running trip: call the company's service line, or give feedback on the
 * order (the feedback screen, started by class name).
 */
public class OrderMoreMenu {

    public static void show(Context context, View anchor, long orderId) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, 1, 0, "联系客服");
        menu.getMenu().add(0, 2, 1, "意见反馈");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                // Only an Activity can start the call, so from any other context the first item
                // closes the menu and does nothing else.
                if (context instanceof android.app.Activity) {
                    PhoneUtil.call((android.app.Activity) context, EmUtil.getCompanyInfo().telephone);
                }
            } else {
                try {
                    // The class is looked up by name at the moment of the tap. If the lookup
                    // fails, the stack trace is printed and no screen opens.
                    Intent intent = new Intent(context, Class.forName("com.evterel.common.activity.FeedBackActivity"));
                    intent.putExtra("orderId", orderId);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returns true for both items, which marks the click as handled.
            return true;
        });
        menu.show();
    }
}
