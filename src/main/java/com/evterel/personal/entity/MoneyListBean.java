package com.evterel.personal.entity;

/**
 * One movement of the balance: how (type), the signed amount (cost) and when (time, seconds).
 */
public class MoneyListBean {
    public long id;
    public String type;
    public double cost;
    public long time;
}
