package com.evterel.common.entity;

import java.io.Serializable;

/**
 * A seat of a run booked by seat: its number (sort, from 1, the driver's seat not counted), where
 * it is (desc, e.g. 副驾 or 后排), its price and whether it is already sold.
 */
public class SeatBean implements Serializable {
    public int sort;
    public String desc;
    public double price;
    public boolean sold;

    /** The seat as the order screen lists it, e.g. "后排 3号座". */
    public String getDescAndSeatInfo() {
        return desc + " " + sort + "号座";
    }
}
