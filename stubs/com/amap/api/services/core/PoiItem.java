/*
 * Stand-in for AMap search (its answers come from AMap's servers): a place.
 */
package com.amap.api.services.core;

/**
 * Keeps point, title and city code; poiId and snippet are ignored.
 */
public class PoiItem {
    private final LatLonPoint point;
    private final String title;
    private String cityCode = "";

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
