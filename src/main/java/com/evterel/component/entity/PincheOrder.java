package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A carpool order as the order call answers it. Times come in seconds (the trip screen turns
 * bookTime, arriveTime, finishTime and created into milliseconds after each poll); payMinute and
 * waitMinute are minutes. The order lists and the success screen write the order's id as "id",
 * which is read as orderId too.
 */
public class PincheOrder implements Serializable {
    @SerializedName(value = "orderId", alternate = {"id"})
    public long orderId;
    /** The id the refund detail is asked for. */
    public long orderId2;
    public long driverId;
    public long companyId;
    public int status;
    public int isCancelButton;
    public String orderNo;
    public String serviceType;

    public long bookTime;
    public long arriveTime;
    public long finishTime;
    public long created;
    public long payMinute;
    public long waitMinute;

    public double money;
    public double refundMoney;

    public String startStationName;
    public String endStationName;
    public String startAddress;
    public String endAddress;
    public String timeSlot;
    public String passengerPhone;
    public String orderRemark;
    public String companyPhone;
    public int ticketNumber;

    public String driverNickName;
    public String driverPhoto;
    public String driverPhone;
    public double driverStar;
    public String brand;
    public String model;
    public String vehicleColor;
    public String vehicleNo;
    public String carPhoto;

    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;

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

    public String getStartAddr() {
        return startAddress;
    }

    public String getEndAddr() {
        return endAddress;
    }
}
