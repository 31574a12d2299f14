package com.quanora.taxi.entity;

/**
 * The start or the end chosen for a taxi ride.
 */
public class TaxiPlace {
    public double lat;
    public double lng;
    public String address;
    public String detailAddr;
}
