package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

import java.io.Serializable;

/**
 * One run of a line as the run lists show it and the order screens take it. startTime and endTime
 * are in milliseconds; time, stopTime, departureTime and arriveTime in seconds as the backend
 * sends them; waitTime and stopSaleMinute in minutes. model 2 books by seat, -1 marks a list's
 * footer row.
 */
public class QueryLineListBean extends EmResult implements Serializable {
    public long id;
    public long lineId;
    public long timeSlotId;
    public long startId;
    public long endId;
    public String lineName;
    public String startStationName;
    public String endStationName;
    public String startAddress;
    public String endAddress;
    public String startCityCode;
    public String endCityCode;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public long startTime;
    public long endTime;
    public long time;
    public long stopTime;
    public long departureTime;
    public long arriveTime;
    public int waitTime;
    public int stopSaleMinute;
    public String timeSlot;
    public double price;
    public double ticket;
    public String markingPrice;
    public int markingTicket;
    public int seats;
    public int seatType;
    public int model;
    public int status;
    public int restrict;
    public int tickets;
    public boolean showTitle;
}
