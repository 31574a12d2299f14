package cn.brarotia.hf.securitycenter.entity;

/**
 * The trip the security centre is opened for: the car, its driver and the order.
 */
public class SecOrderInfo {
    public long orderId;
    public String orderNo;
    public String serviceType;
    public int status;
    public long driverId;
    public String driverName;
    public String driverPhone;
    public double star;
    public String portraitPath;
    public String brand;
    public String model;
    public String vehicleColor;
    public String vehicleNo;
    public String photo;
    public long appointTime;
    public String appointAddress;
    public String endAddress;
}
