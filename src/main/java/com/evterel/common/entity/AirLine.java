package com.evterel.common.entity;

/**
 * An airport line: a carpool line between two stations that the company offers as a shortcut,
 * shown by its station names and opened on its stations.
 */
public class AirLine {
    public long id;
    public String startStation;
    public String endStation;
    public Station startStationVo;
    public Station endStationVo;
}
