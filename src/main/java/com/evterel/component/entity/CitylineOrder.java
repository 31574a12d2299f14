package com.evterel.component.entity;

/**
 * An intercity line order, handed between screens as JSON. Status: 1 unpaid, 5 not started, 10
 * waiting to board, 15/20 in trip, 25 finished; money in yuan; the driver's last place while one
 * is on the way.
 */
public class CitylineOrder {

    public long orderId;
    public int status;
    public String serviceType;
    public double money;
    public int ticketNumber;
    public String lineName;
    public String bookTime;
    public String startStation;
    public String endStation;
    public String startAddress;
    public String endAddress;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public long driverId;
    public String driverNickName;
    public String driverPhone;
    public String driverPhoto;
    public String vehicleNo;
    public double driverLat;
    public double driverLng;
    public float bearing;

    public double getStartLat() {
        return startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public double getEndLng() {
        return endLng;
    }
}
