package com.garvoza.dzbus.entity;

import java.util.List;

/**
 * A line's or run's stops. firstHour is the first stop's time in seconds; the bus is at or before
 * currentStationId (currentStationStatus 2 at it, 1 on the way to it, -1 not on the line).
 */
public class LineDetailBean {

    private long currentStationId = -1;
    private int currentStationStatus;
    private long firstHour;
    private List<LineDetailListBean> stations;

    public long getCurrentStationId() {
        return currentStationId;
    }

    public int getCurrentStationStatus() {
        return currentStationStatus;
    }

    public long getFirstHour() {
        return firstHour;
    }

    public List<LineDetailListBean> getStations() {
        return stations;
    }
}
