package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

/*
 * Stand-in for jzxiang's TimePickerDialog (com.jzxiang.pickerview, not served): told the chosen
 * time when the sure button is tapped.
 */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
