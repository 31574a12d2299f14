package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for Amap's search SDK (not reachable here): a place found by a search, with its point,
 * city and distance in metres from the point searched around. Parcelable, as callers hand it
 * back in intents (extra "poiItem").
 */
public class PoiItem implements Parcelable {

    private final String title;
    private final String snippet;
    private int distance;
    private LatLonPoint latLonPoint;
    private String cityName;
    private String cityCode;
    private String adCode;

    public PoiItem(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    /**
     * The id argument is dropped in this stub, while Amap's PoiItem keeps it as the POI's id, read
     * back with getPoiId.
     */
    public PoiItem(String id, LatLonPoint latLonPoint, String title, String snippet) {
        this(title, snippet);
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeInt(distance);
        dest.writeParcelable(latLonPoint, flags);
        dest.writeString(cityName);
        dest.writeString(cityCode);
        dest.writeString(adCode);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel source) {
            PoiItem item = new PoiItem(source.readString(), source.readString());
            item.distance = source.readInt();
            item.latLonPoint = source.readParcelable(LatLonPoint.class.getClassLoader());
            item.cityName = source.readString();
            item.cityCode = source.readString();
            item.adCode = source.readString();
            return item;
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };

    /** A place of the stand-in's data as a POI, its distance measured from (lat, lng) when given. */
    public static PoiItem of(com.amap.api.location.PlaceData.Place place, Double lat, Double lng) {
        PoiItem item = new PoiItem(place.adCode + ":" + place.name, new LatLonPoint(place.lat, place.lng), place.name, place.address);
        item.cityName = place.city;
        item.cityCode = place.cityCode;
        item.adCode = place.adCode;
        if (lat != null && lng != null) {
            item.distance = Math.round(com.amap.api.location.PlaceData.distance(lat, lng, place.lat, place.lng));
        }
        return item;
    }
}
