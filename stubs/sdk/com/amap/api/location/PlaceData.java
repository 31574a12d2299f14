package com.amap.api.location;

import android.location.Location;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Part of the Amap stand-in (location, geocode, district and POI search): the known places of
 * places.json beside it, which stand in for Amap's servers. Each place has a name, an address and
 * its province, city, district and township with their codes.
 */
public final class PlaceData {

    public static class Place {
        public String name;
        public String address;
        public String province;
        public String city;
        public String cityCode;
        public String district;
        public String adCode;
        public String township;
        public double lat;
        public double lng;
    }

    private static Place[] places;

    private PlaceData() {
    }

    public static synchronized Place[] all() {
        if (places == null) {
            places = new Gson().fromJson(new InputStreamReader(
                    PlaceData.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8), Place[].class);
        }
        return places;
    }

    /** Metres between two points on the earth. */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }

    public static Place nearest(double lat, double lng) {
        Place nearest = null;
        float best = Float.MAX_VALUE;
        for (Place place : all()) {
            float d = distance(lat, lng, place.lat, place.lng);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    /** The places within radius metres of the point, nearest first. */
    public static List<Place> around(double lat, double lng, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place place : all()) {
            if (distance(lat, lng, place.lat, place.lng) <= radius) found.add(place);
        }
        Collections.sort(found, (a, b) -> Float.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng)));
        return found;
    }

    /** The places whose name or address holds the words, or whose name the words hold. */
    public static List<Place> matching(String words, String city) {
        List<Place> found = new ArrayList<>();
        if (words == null || words.trim().isEmpty()) return found;
        String w = words.trim();
        for (Place place : all()) {
            if (city != null && !city.isEmpty() && !place.city.contains(city) && !city.contains(place.city)
                    && !city.equals(place.cityCode) && !city.equals(place.adCode)) continue;
            if (place.name.contains(w) || place.address.contains(w) || w.contains(place.name)) found.add(place);
        }
        return found;
    }
}
