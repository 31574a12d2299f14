package com.evterel.personal.entity;

import com.evterel.personal.interfaces.IType;

/**
 * The header row of my orders (the way to the cancelled orders).
 */
public class MyOrderHeaderBean implements IType {
    @Override
    public int getIType() {
        return 100000;
    }
}
