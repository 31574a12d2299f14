package com.evterel.common.entity;

import java.util.List;

/**
 * The riders of a seat order: its seats (sorts, comma separated), the seat type of its run (1 a
 * five-seat car, else seven) and the riders.
 */
public class PassengerRiderBean {
    public String sorts;
    public int type;
    public List<PassengerBean> passengerRiderDetailsVos;
}
