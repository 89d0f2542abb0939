/*
 * Requests a driving route between two map points from the AMap route search service and draws the
 * first returned path on the activity's map as one polyline. route builds a RouteSearch on the
 * activity, registers a listener and sends the query. The reply arrives later in
 * onDriveRouteSearched, which joins the path's step points, adds them to polylineOptions, draws
 * them through the activity and passes the Polyline to the caller. Bus, ride and walk replies are
 * ignored.
 */
package com.ld.amap.route

import android.util.Log

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.ld.amap.map.AMapMapActivity
import com.ld.amap.util.AMapServicesUtil

/**
 * polylineOptions lives as long as the instance, and each drawn reply adds its points to it, so
 * points accumulate when route is called more than once on the same object.
 */
class DriveRoute(
    val context: AMapMapActivity,
    val start: LatLng,
    val end: LatLng,
    val polylineOptions: PolylineOptions = PolylineOptions(),
    var enable: Boolean = true

) {

    /**
     * Starts an asynchronous drive search and returns this at once. The callback fires later only
     * when errorCode is CODE_AMAP_SUCCESS, the result is non-null with a path and enable is still
     * true, so setting enable to false before the reply suppresses drawing.
     */
    fun route(
        mode: Int = 0,
        callback: (Polyline) -> Unit
    ): DriveRoute {
        val routeSearch = RouteSearch(context)
        val listener = object : RouteSearch.OnRouteSearchListener {
            // 驾车
            override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
                Log.i("高德驾车线路规划", "")
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    result?.takeIf { it.paths.isNotEmpty() }?.let {
                        if (enable) {
                            val latLngSet = mutableListOf<LatLng>()
                            // Only the first path is used. Its steps are appended in order, so the
                            // line runs through each step's points from start to end.
                            for (rp in it.paths[0].steps) {
                                latLngSet.addAll(AMapServicesUtil.convertArrList(rp.polyline))
                            }
                            val polyline =
                                (polylineOptions.addAll(latLngSet)).let { p ->
                                    context.addPolyline(p)
                                }
                            polyline?.let(callback)

                        }
                    }
                }
            }

            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

            }

            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

            }
        }
        // The listener is set before the query is sent, so the asynchronous reply has a receiver.
        routeSearch.setRouteSearchListener(listener)

        val drivingRouteQuery =
            RouteSearch.DriveRouteQuery(
                AMapServicesUtil.convertToLatLonPoint(start).let {
                    // mode is passed through as the drive strategy. The two nulls and the empty
                    // string leave out waypoints, avoid areas and an avoid road.
                    RouteSearch.FromAndTo(it, AMapServicesUtil.convertToLatLonPoint(end))
                },
                mode, null, null, ""
            )
        routeSearch.calculateDriveRouteAsyn(drivingRouteQuery)
        return this
    }

}
