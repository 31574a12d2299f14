package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A custom or country bus order, handed between screens as JSON. Times come in seconds (the trip
 * screen turns bookTime, arriveTime, finishTime and created into milliseconds after each poll);
 * payMinute and waitMinute are minutes. The order lists write the order's id as "id", which is
 * read as orderId too. sorts lists the order's seats, comma separated; orderAddressVos holds the
 * boarding and alighting stops' addresses, in that order.
 */
public class BusOrder implements Serializable {

    @SerializedName(value = "orderId", alternate = {"id"})
    public long orderId;
    /** The id the refund detail is asked for. */
    public long orderId2;
    public long driverId;
    public long companyId;
    public long lineId;
    public long scheduleId;
    public long startStationId;
    public long endStationId;
    public int status;
    public int isCancelButton;
    public String orderNo;
    public String serviceType;
    public String channelAlias;
    public String rideCode;
    public String sorts;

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
    public String passengerPhone;
    public String orderRemark;
    public String companyPhone;
    public int ticketNumber;
    public List<OrderAddressVo> orderAddressVos = new ArrayList<>();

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

    public static class OrderAddressVo implements Serializable {
        public String address;
    }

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
