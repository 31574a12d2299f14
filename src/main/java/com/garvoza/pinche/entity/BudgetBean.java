package com.garvoza.pinche.entity;

/**
 * The fare of the order being made, in yuan.
 */
public class BudgetBean {
    public double budgetFee;
}
