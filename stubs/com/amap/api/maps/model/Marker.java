/*
 * Stand-in for the AMap map (its native renderer cannot load on this JVM): a marker on the map.
 */
package com.amap.api.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
