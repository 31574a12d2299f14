/*
 * Copies an Android fix and adds the place fields that setPlace fills in; its type stays
 * LOCATION_TYPE_GPS even for a network fix, unlike Amap's.
 */
package com.amap.api.location;

import android.location.Location;

/*
 * Stand-in for Amap's location SDK: a fix of the device with the address of the nearest known
 * place (see AMapLocationClient).
 */
public class AMapLocation extends Location {

    public static final int LOCATION_TYPE_GPS = 1;

    private String address;
    private String poiName;
    private String city;
    private String cityCode;
    private String district;
    private String adCode;
    private int errorCode;
    private int locationType = LOCATION_TYPE_GPS;

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAddress() { return address; }
    public String getPoiName() { return poiName; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getAdCode() { return adCode; }
    public int getErrorCode() { return errorCode; }
    public int getLocationType() { return locationType; }

    void setPlace(String address, String poiName, String city, String cityCode, String district, String adCode) {
        this.address = address;
        this.poiName = poiName;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.adCode = adCode;
    }
}
