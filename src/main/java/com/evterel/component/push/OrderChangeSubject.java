/*
 * Contract of a source that registers OrderChangeObserver instances and receives order status and
 * driver position changes, the status change with a Context.
 */
package com.evterel.component.push;

import android.content.Context;

public interface OrderChangeSubject {
    void addObserver(OrderChangeObserver observer);

    void deleteObserver(OrderChangeObserver observer);

    void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType);

    void onOrderStatusChange(Context context, long orderId, int status, String serviceType);
}
