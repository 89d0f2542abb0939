/*
 * Starts in-app navigation from a JavaScript call. It waits for the first successful location fix
 * and stops the location service. It then opens the navigator activity with the current position
 * as the start point and the given point as the end.
 */
package com.ld.amap.js

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.amap.api.navi.model.NaviLatLng
import com.ld.amap.location.AMapLocationService
import com.ld.amap.navi.AMapNavigatorActivity
import com.ld.android.common.LDWebViewActivity

class AMapNavigatorJs(private val context: LDWebViewActivity) {
    @JavascriptInterface
    fun startNavigator(endLongitude: Double, endLatitude: Double) {
        AMapLocationService(context).start { location, service ->
            run {
                service.stop()
                val intent = Intent(context, AMapNavigatorActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable(AMapNavigatorActivity.ROUTE_PLAN_NODE_START, NaviLatLng(location.latitude, location.longitude))
                // NaviLatLng takes latitude first, so the arguments are reordered:
                // startNavigator(116.4, 39.9) gives the end point NaviLatLng(39.9, 116.4).
                bundle.putParcelable(AMapNavigatorActivity.ROUTE_PLAN_NODE_END, NaviLatLng(endLatitude, endLongitude))
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }

    }
}
