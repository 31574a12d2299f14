package com.evterel.common.entity;

/**
 * A free car near the pickup: where it is and its heading.
 */
public class NearDriver {
    public long driverId;
    public double lat;
    public double lng;
    public float bearing;
}
