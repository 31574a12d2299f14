package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/*
 * Stand-in for Amap's location SDK, whose key check and servers are out of reach here. It takes
 * the device's fixes from Android's LocationManager (GPS, then network) and names each one after
 * the nearest place of places.json beside it (PlaceData), as Amap's reverse geocoding would.
 */
public class AMapLocationClient {

    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) listener.onLocationChanged(toAMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                locationManager.requestLocationUpdates(provider, 2000, 0, locationListener, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // provider missing or permission refused: no fixes from it
            }
        }
    }

    static AMapLocation toAMapLocation(Location location) {
        AMapLocation aMapLocation = new AMapLocation(location);
        PlaceData.Place nearest = PlaceData.nearest(location.getLatitude(), location.getLongitude());
        if (nearest != null) {
            aMapLocation.setPlace(nearest.address, nearest.name, nearest.city, nearest.cityCode,
                    nearest.district, nearest.adCode);
        }
        return aMapLocation;
    }
}
