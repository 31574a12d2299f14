package com.evterel.personal.entity;

/**
 * The passenger's balance, with the name and phone of its account.
 */
public class MyMoneyBean {
    public double presentBalance;
    public String passengerPhone;
    public String passengerName;
}
