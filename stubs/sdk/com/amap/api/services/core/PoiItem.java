package com.amap.api.services.core;

/*
 * Stand-in for Amap's search SDK (not reachable here): a place found by a search, with its
 * distance in metres from the point searched around.
 */
public class PoiItem {

    private final String title;
    private final String snippet;
    private int distance;

    public PoiItem(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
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
}
