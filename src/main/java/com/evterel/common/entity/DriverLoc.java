package com.evterel.common.entity;

/**
 * Where a driver is: latitude, longitude and heading (degrees clockwise from north).
 */
public class DriverLoc {
    public long driverId;
    public double latitude;
    public double longitude;
    public float bearing;
}
