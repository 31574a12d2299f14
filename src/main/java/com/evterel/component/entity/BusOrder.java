package com.evterel.component.entity;

/**
 * A custom or country bus order, handed between screens as JSON.
 */
public class BusOrder {

    public long orderId;
}
