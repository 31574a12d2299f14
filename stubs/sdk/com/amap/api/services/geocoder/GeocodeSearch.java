package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.PlaceData;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Amap's geocoding (servers out of reach): answers from the places of the location
 * stand-in's places.json. Reverse geocoding gives the address of the nearest place and, as POIs,
 * the places within the query's radius; geocoding gives the places whose name or address holds
 * the words. Answers come on the main looper, code 1000.
 */
public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        PlaceData.Place nearest = PlaceData.nearest(point.getLatitude(), point.getLongitude());
        List<PoiItem> pois = new ArrayList<>();
        for (PlaceData.Place place : PlaceData.around(point.getLatitude(), point.getLongitude(), query.getRadius())) {
            pois.add(PoiItem.of(place, point.getLatitude(), point.getLongitude()));
        }
        float away = PlaceData.distance(point.getLatitude(), point.getLongitude(), nearest.lat, nearest.lng);
        String formatAddress = away <= query.getRadius() ? nearest.address : nearest.address + nearest.name + "附近";
        RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(formatAddress, nearest, pois));
        handler.post(() -> {
            if (listener != null) listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> found = new ArrayList<>();
        for (PlaceData.Place place : PlaceData.matching(query.getLocationName(), query.getCity())) {
            found.add(new GeocodeAddress(place));
        }
        GeocodeResult result = new GeocodeResult(query, found);
        handler.post(() -> {
            if (listener != null) listener.onGeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
