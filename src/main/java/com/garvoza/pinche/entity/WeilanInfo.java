package com.garvoza.pinche.entity;

/**
 * A corner of a service fence.
 */
public class WeilanInfo {
    public double latitude;
    public double longitude;
}
