package com.evterel.common.entity;

/**
 * A point of an order's route as the order call takes it (JSON): type 1 the start (boarding),
 * 3 the end (drop-off); sort orders points of one type.
 */
public class MapPositionModel {
    private double latitude;
    private double longitude;
    private String address;
    private String detailAddress;
    private String city;
    private int sort;
    private int type;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }
}
