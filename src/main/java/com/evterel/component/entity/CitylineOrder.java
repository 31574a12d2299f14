package com.evterel.component.entity;

/**
 * An intercity line order, handed between screens as JSON.
 */
public class CitylineOrder {

    public long orderId;
}
