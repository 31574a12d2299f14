package com.evterel.component.entity;

/**
 * The least of an order that every business knows: its id and its kind.
 */
public class QuanoraBaseOrder {

    public long id;
    public String orderType;
}
