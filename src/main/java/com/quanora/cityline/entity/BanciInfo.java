package com.quanora.cityline.entity;

import java.io.Serializable;

/**
 * A run (班次) of a line on one day, as getBanciInfo answers it: day "yyyy-MM-dd", departure hour
 * "HH:mm", booking closes minute minutes before it, ticket price in yuan, seats left, status 1 on
 * sale, time the departure in milliseconds. The list screen adds the chosen stations.
 */
public class BanciInfo implements Serializable {
    public long id;
    public long lineId;
    public String lineName;
    public String day;
    public String hour;
    public int minute;
    public double ticket;
    public int seats;
    public int status;
    public long time;

    public boolean showTitle;
    public String startStation;
    public String endStation;
    public long startId;
    public long endId;
    public String startAddress;
    public String endAddress;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
}
