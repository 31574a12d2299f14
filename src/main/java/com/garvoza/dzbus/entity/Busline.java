package com.garvoza.dzbus.entity;

/**
 * A line between two cities: its stops nearest the two cities' ends, and its first and last run
 * (seconds, 0 when none).
 */
public class Busline {

    public long id;
    public String shortName;
    public String startCityCode;
    public long startStationId;
    public long endStationId;
    public long firstHour;
    public long lastHour;
}
