/*
 * Stand-in for AMap location (the device): hears each location answer.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
