package com.evterel.common.entity;

/**
 * Which ways of paying the company accepts.
 */
public class PayType {
    public boolean aliPay;
    public boolean weChat;
    public boolean balance;
}
