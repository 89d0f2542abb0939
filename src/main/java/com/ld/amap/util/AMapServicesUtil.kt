/*
 * Converts between the AMap services point type and the map LatLng type, copying latitude and
 * longitude one to one in both directions.
 */
package com.ld.amap.util

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint

object AMapServicesUtil {
    fun convertArrList(points: List<LatLonPoint>): List<LatLng> {
        return points.map { LatLng(it.latitude, it.longitude) }
    }

    fun convertToLatLonPoint(latLng: LatLng): LatLonPoint {
        return LatLonPoint(latLng.latitude, latLng.longitude)
    }
}
