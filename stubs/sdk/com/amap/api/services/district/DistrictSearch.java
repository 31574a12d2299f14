package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Amap's district search, whose key check and servers are out of reach here. It
 * answers from the places of the location stand-in's places.json: a city named by the keywords
 * comes back with its districts one level below, each centred on the mean of its places. A name
 * it doesn't know gives an empty list, as a search without a hit does. The listener is called on
 * the main thread.
 */
public class DistrictSearch {

    static class Place {
        String city;
        String cityCode;
        String district;
        String adCode;
        double lat;
        double lng;
    }

    private static Place[] places;

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void searchDistrictAsyn() {
        DistrictResult result = new DistrictResult(search(query.getKeywords()),
                new AMapException("success", AMapException.CODE_AMAP_SUCCESS));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onDistrictSearched(result);
        });
    }

    private static ArrayList<DistrictItem> search(String keywords) {
        ArrayList<DistrictItem> found = new ArrayList<>();
        List<Place> inCity = new ArrayList<>();
        for (Place place : places()) {
            if (place.city.equals(keywords)) inCity.add(place);
        }
        if (inCity.isEmpty()) return found;
        DistrictItem city = item(keywords, inCity);
        city.adcode = inCity.get(0).adCode.substring(0, 4) + "00";
        Map<String, List<Place>> byDistrict = new LinkedHashMap<>();
        for (Place place : inCity) {
            byDistrict.computeIfAbsent(place.district, k -> new ArrayList<>()).add(place);
        }
        for (Map.Entry<String, List<Place>> entry : byDistrict.entrySet()) {
            DistrictItem district = item(entry.getKey(), entry.getValue());
            district.adcode = entry.getValue().get(0).adCode;
            city.subDistrict.add(district);
        }
        found.add(city);
        return found;
    }

    private static DistrictItem item(String name, List<Place> places) {
        DistrictItem item = new DistrictItem();
        item.name = name;
        item.citycode = places.get(0).cityCode;
        double lat = 0;
        double lng = 0;
        for (Place place : places) {
            lat += place.lat;
            lng += place.lng;
        }
        item.center = new LatLonPoint(lat / places.size(), lng / places.size());
        return item;
    }

    private static synchronized Place[] places() {
        if (places == null) {
            places = new Gson().fromJson(new InputStreamReader(DistrictSearch.class
                    .getResourceAsStream("/com/amap/api/location/places.json"), StandardCharsets.UTF_8), Place[].class);
        }
        return places;
    }

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }
}
