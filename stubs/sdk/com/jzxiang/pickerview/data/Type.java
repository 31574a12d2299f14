package com.jzxiang.pickerview.data;

/*
 * Stand-in for jzxiang's TimePickerDialog (com.jzxiang.pickerview, not served): what the picker
 * lets the user choose.
 */
public enum Type {
    YEAR_MONTH_DAY
}
