/*
 * Holds a label, value and icon, of which only value can be set. equals compares all three
 * strings, and TextUtils.equals treats two nulls as equal.
 */
package com.evterel.common.entity;

import android.text.TextUtils;

/**
 * One business of the company: its name, its kind (special, taxi, cityline, ...) and its icon.
 */
public class HomeInfo {
    private String label;
    private String value;
    private String icon;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HomeInfo)) return false;
        HomeInfo other = (HomeInfo) o;
        return TextUtils.equals(label, other.label) && TextUtils.equals(value, other.value)
                && TextUtils.equals(icon, other.icon);
    }

    @Override
    public int hashCode() {
        // Only value is hashed, which stays consistent with equals because equal objects share a
        // value; a null value hashes to 0.
        return value == null ? 0 : value.hashCode();
    }
}
