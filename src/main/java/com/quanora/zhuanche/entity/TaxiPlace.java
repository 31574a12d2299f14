package com.quanora.zhuanche.entity;

/**
 * The start or the end chosen for a ride.
 */
public class TaxiPlace {
    public double lat;
    public double lng;
    public String address;
    public String detailAddr;
    public String city;
}
