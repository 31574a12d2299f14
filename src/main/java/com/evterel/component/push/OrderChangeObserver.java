/*
 * Callbacks for an order's status change and for its driver's new position, each tagged with the
 * service type.
 */
package com.evterel.component.push;

public interface OrderChangeObserver {
    void onOrderStatusChange(long orderId, int status, String serviceType);

    void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType);
}
