package com.evterel.component.entity;

/**
 * One location fix with its address, as the location service hands it on.
 */
public class EmLoc {
    public double latitude;
    public double longitude;
    public String address;
    public String poiName;
    public String city;
    public String cityCode;
    public String district;
    public String adCode;
    public float accuracy;
    public int locationType;
}
