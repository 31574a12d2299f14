package com.quanora.cityline.entity;

/**
 * A corner of a station's fence (电子围栏).
 */
public class WeilanInfo {
    public double latitude;
    public double longitude;
}
