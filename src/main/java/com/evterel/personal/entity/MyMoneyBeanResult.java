/*
 * The wrapper the balance requests answer with; data holds the balance.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class MyMoneyBeanResult extends EmResult {
    public MyMoneyBean data;
}
