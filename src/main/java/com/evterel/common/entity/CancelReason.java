package com.evterel.common.entity;

/**
 * A reason the passenger may pick when cancelling an order.
 */
public class CancelReason {

    public String tagContent;
}
