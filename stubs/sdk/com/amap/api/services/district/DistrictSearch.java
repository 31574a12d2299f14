package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.PlaceData;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Amap's district search (servers out of reach): the cities of the location
 * stand-in's places.json whose name, city code or ad code the keywords match, each with its
 * districts as sub-districts; a district's centre is the mean of its places. The answer comes on
 * the main looper.
 */
public class DistrictSearch {

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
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

    /**
     * The query's showBoundary is never read here, so no district gets a boundary, whereas Amap's
     * search returns boundary polylines when it is set; matching covers only cities of the local
     * places, by exact name, name plus 市, or city code.
     */
    public void searchDistrictAsyn() {
        String keywords = query == null ? null : query.getKeywords();
        Map<String, List<PlaceData.Place>> cities = new LinkedHashMap<>();
        for (PlaceData.Place place : PlaceData.all()) {
            if (keywords != null && (place.city.equals(keywords) || place.city.equals(keywords + "市")
                    || place.cityCode.equals(keywords))) {
                cities.computeIfAbsent(place.city, k -> new ArrayList<>()).add(place);
            }
        }
        List<DistrictItem> items = new ArrayList<>();
        for (List<PlaceData.Place> places : cities.values()) {
            Map<String, List<PlaceData.Place>> districts = new LinkedHashMap<>();
            for (PlaceData.Place place : places) districts.computeIfAbsent(place.adCode, k -> new ArrayList<>()).add(place);
            List<DistrictItem> subs = new ArrayList<>();
            for (List<PlaceData.Place> inDistrict : districts.values()) {
                PlaceData.Place first = inDistrict.get(0);
                subs.add(new DistrictItem(first.district, first.cityCode, first.adCode, "district", centre(inDistrict), new ArrayList<>()));
            }
            PlaceData.Place first = places.get(0);
            items.add(new DistrictItem(first.city, first.cityCode, first.adCode.substring(0, 4) + "00", "city", centre(places), subs));
        }
        DistrictResult result = new DistrictResult(query, items, new AMapException(
                items.isEmpty() ? 1800 : AMapException.CODE_AMAP_SUCCESS, items.isEmpty() ? "无结果" : "success"));
        handler.post(() -> {
            if (listener != null) listener.onDistrictSearched(result);
        });
    }

    private static LatLonPoint centre(List<PlaceData.Place> places) {
        double lat = 0, lng = 0;
        for (PlaceData.Place place : places) {
            lat += place.lat;
            lng += place.lng;
        }
        return new LatLonPoint(lat / places.size(), lng / places.size());
    }
}
