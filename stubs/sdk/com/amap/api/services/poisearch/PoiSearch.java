package com.amap.api.services.poisearch;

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
 * Stand-in for Amap's POI search (servers out of reach): the places of the location stand-in's
 * places.json whose name or address holds the keyword, in the query's city (any city when it is
 * blank), with their distance from the search's centre when one is set. The answer comes on the
 * main looper, code 1000.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return keyword;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;
    private LatLonPoint centre;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Distances are measured from this point. */
    public void setCentre(LatLonPoint centre) {
        this.centre = centre;
    }

    public void searchPOIAsyn() {
        List<PoiItem> pois = new ArrayList<>();
        for (PlaceData.Place place : PlaceData.matching(query.getQueryString(), query.getCity())) {
            pois.add(PoiItem.of(place, centre == null ? null : centre.getLatitude(), centre == null ? null : centre.getLongitude()));
        }
        PoiResult result = new PoiResult(query, pois);
        handler.post(() -> {
            if (listener != null) listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
