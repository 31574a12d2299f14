package com.quanora.taxi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A taxi order as the server answers it (and as the order list hands it on, where the id is named
 * "id"). Statuses: below 10 waiting for a driver; 10/15 accepted, 20 arrived, 25 in trip, 30
 * arrived at the end, 35 not rated, 40 done, 45 cancelled. A taxi has no fare in the app.
 */
public class TaxiOrder implements Serializable {

    @SerializedName(value = "orderId", alternate = {"id"})
    public long orderId;
    public String orderNo;
    public int status;
    public String serviceType;
    public String companyPhone;
    /** Seconds. */
    public long bookTime;

    public long driverId;
    public String driverNickName;
    public String driverPhone;
    public String driverPhoto;
    public double driverStar;

    public VehicleVo vehicleVo;
    /** The route: type 1 the start, type 3 the end. */
    public List<Address> orderAddressVos;

    public static class VehicleVo implements Serializable {
        public String brand;
        public String model;
        public String vehicleColor;
        public String vehicleNo;
        public String photo;
    }

    public static class Address implements Serializable {
        public int type;
        public double latitude;
        public double longitude;
        public String address;
        public String detailAddress;
    }

    private Address address(int type) {
        if (orderAddressVos != null) {
            for (Address address : orderAddressVos) {
                if (address.type == type) return address;
            }
        }
        return new Address();
    }

    public double getStartLat() {
        return address(1).latitude;
    }

    public double getStartLng() {
        return address(1).longitude;
    }

    public double getEndLat() {
        return address(3).latitude;
    }

    public double getEndLng() {
        return address(3).longitude;
    }

    public String getStartAddr() {
        return address(1).address;
    }

    public String getEndAddr() {
        return address(3).address;
    }

    public String getDriverPhoto() {
        return driverPhoto;
    }

    public double getDriverStar() {
        return driverStar;
    }

    public String getCarNumber() {
        return vehicleVo == null ? "" : vehicleVo.vehicleNo;
    }

    public String getCarType() {
        return vehicleVo == null ? "" : vehicleVo.vehicleColor + "·" + vehicleVo.brand + vehicleVo.model;
    }
}
