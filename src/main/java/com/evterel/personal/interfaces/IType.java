package com.evterel.personal.interfaces;

/**
 * A row of a list that holds rows of several kinds: the kind decides the row's layout.
 */
public interface IType {
    int getIType();
}
