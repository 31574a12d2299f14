package com.quanora.zhuanche.interfaces;

/**
 * A row of the fee detail list: its view type (DetailAdapter picks the row layout by it).
 */
public interface IType {
    int getIType();
}
