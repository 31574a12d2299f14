package com.quanora.cityline.entity;

/**
 * The fare of an order being made, in yuan.
 */
public class BudgetBean {
    public double budgetFee;
}
