/*
 * Stand-in for AMap search (its answers come from AMap's servers): searches PLACES, a list of places that only a test fills (empty otherwise), by keyword, city
 * and bound, and answers on the main thread.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers searches from the static PLACES list instead of AMap's servers, posting code 1000 on the
 * main looper.
 */
public class PoiSearch {
    public static final List<PoiItem> PLACES = new ArrayList<>();

    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem place : matching(query.keyword, query.city)) {
            // Only the first pageSize matches inside the bound are kept and pageNum is never read,
            // so every page gives the same places, unlike the SDK.
            if (found.size() < query.pageSize && (bound == null || bound.contains(place.getLatLonPoint()))) {
                found.add(place);
            }
        }
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onPoiSearched(new PoiResult(query, found), AMapException.CODE_AMAP_SUCCESS));
    }

    /** The places whose title holds the keyword, in the given city (any city when it is empty). */
    public static List<PoiItem> matching(String keyword, String city) {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem place : PLACES) {
            if (place.getTitle().contains(keyword) && (city.isEmpty() || city.equals(place.getCityCode()))) {
                found.add(place);
            }
        }
        return found;
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city == null ? "" : city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /**
         * isDistanceSort is ignored, so places keep PLACES order.
         */
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
        }

        boolean contains(LatLonPoint point) {
            float[] meters = new float[1];
            Location.distanceBetween(center.getLatitude(), center.getLongitude(),
                    point.getLatitude(), point.getLongitude(), meters);
            return meters[0] <= radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
