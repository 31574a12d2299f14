package com.garvoza.pinche.entity;

import java.util.List;

/**
 * The runs of one line between the two fences on one day.
 */
public class BanciResult {

    public List<Banci> scheduleQueryVos;

    /**
     * One run: timeSlot "HH:mm-HH:mm" on day (yyyy-MM-dd), the fare (ticket) and the marketing
     * price struck through beside it (shown unless markingTicket is 2), tickets left (-1 plenty),
     * sales stopping at stopTime (seconds); model 2 books by seat, with seats left of a car of type
     * 1 (5 seats) or another (7 seats).
     */
    public static class Banci {
        public String markingPrice;
        public int markingTicket;
        public long timeSlotId;
        public long lineId;
        public String lineName;
        public int seats;
        public int type;
        public int model;
        public String timeSlot;
        public String day;
        public double ticket;
        public long stopTime;
        public int tickets;
    }
}
