package com.evterel.common.entity;

import java.io.Serializable;

/**
 * A boarding or drop-off point: for carpool a point picked inside a service fence (id is the
 * fence's), for the station lists a named station with the first letter of its pinyin.
 */
public class Station implements Serializable {
    public long id;
    public String stationName;
    public String address;
    public String cityCode;
    public String firstLetter;
    public double latitude;
    public double longitude;
}
