package com.quanora.zhuanche.entity;

import java.io.Serializable;

/**
 * A discount line of a fee detail: its name, amount, text size and colour ("#rrggbb").
 */
public class KeyValueBean implements Serializable {
    public String key;
    public String value;
    public int fontSize;
    public String color;
}
