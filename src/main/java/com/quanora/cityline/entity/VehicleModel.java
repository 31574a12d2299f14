package com.quanora.cityline.entity;

/**
 * A vehicle model of a business, shown by its picture.
 */
public class VehicleModel {
    public String modelPicture;
}
