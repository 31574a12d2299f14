package com.evterel.common.entity;

/**
 * A point of an order's route as the order call takes it (JSON): type 1 the start, 3 the end;
 * sort orders points of one type.
 */
public class MapPositionModel {
    private String address;
    private double latitude;
    private double longitude;
    private int sort;
    private int type;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }
}
