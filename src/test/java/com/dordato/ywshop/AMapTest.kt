/*
 * Robolectric tests of the AMap features exposed to the page: the location bridge, navigation
 * launch, the trace service, the map screen and place search. fixAt grants fine location and
 * injects a GPS fix into the shadow LocationManager, so location requests can resolve. Each test
 * triggers an action, lets posted work run with idle, then checks toasts, evaluated JavaScript,
 * started intents or map state.
 */
package com.dordato.ywshop

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.google.gson.Gson
import com.ld.amap.js.AMapLocationJs
import com.ld.amap.js.AMapNavigatorJs
import com.ld.amap.js.AMapTraceJs
import com.ld.amap.location.AMapLocationService
import com.ld.amap.map.AMapMapActivity
import com.ld.amap.map.AMapPoiMapActivity
import com.ld.amap.navi.AMapNavigatorActivity
import com.ld.amap.trace.AMapTrace
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AMapTest {
    /**
     * Awaits a condition that is already true. It is used after each action so queued callbacks
     * run before the assertions.
     */
    private fun idle() = await { true }

    private fun fixAt(latitude: Double, longitude: Double) {
        val app = RuntimeEnvironment.getApplication()
        // Fine location is granted first, so location requests made afterwards are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    }

    @Test
    fun locationBridgeAnswersThePageOrToastsTheFailureAndARestartKeepsOneClient() {
        val activity = startMain()
        val web = shadowOf(inner(activity))
        val bridge = web.getJavascriptInterface("amap_loc") as AMapLocationJs

        // With no permission and no fix, the request fails: a toast appears and no JavaScript is
        // run.
        bridge.getCurrentLocation("cb")
        idle()
        assertTrue(ShadowToast.showedToast("定位失败，请在设备的设置中开启app的定位权限"))
        assertNull(web.lastEvaluatedJavascript)

        fixAt(30.27, 120.15)
        bridge.getCurrentLocation("cb")
        idle()
        val js = web.lastEvaluatedJavascript
        assertTrue(js.startsWith("cb(") && js.endsWith(")"))
        // The callback argument is a JSON string literal that wraps the location JSON. Gson
        // unquotes it before parsing. substring(3, length-1) strips the leading cb( and the
        // trailing ).
        val location = JSONObject(Gson().fromJson(js.substring(3, js.length - 1), String::class.java))
        assertEquals(30.27, location.getDouble("latitude"), 1e-9)
        assertEquals(120.15, location.getDouble("longitude"), 1e-9)

        // Starting the service twice must deliver exactly one fix, which shows the second start
        // reuses the single client.
        var fixes = 0
        val service = AMapLocationService(activity)
        service.start { _, _ -> fixes++ }
        service.start { _, _ -> fixes++ }
        idle()
        assertEquals(1, fixes)
    }

    @Test
    fun navigatorOpensWithBothPointsAndStartsGuidance() {
        val activity = startMain()
        fixAt(30.27, 120.15)
        // Arguments are longitude then latitude. 120.2 is read back below as the end longitude.
        AMapNavigatorJs(activity).startNavigator(120.2, 30.3)
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        // The start point comes from the simulated fix at 30.27, 120.15.
        assertEquals(30.27, intent.getParcelableExtra<NaviLatLng>(AMapNavigatorActivity.ROUTE_PLAN_NODE_START)!!.latitude, 1e-9)
        assertEquals(120.2, intent.getParcelableExtra<NaviLatLng>(AMapNavigatorActivity.ROUTE_PLAN_NODE_END)!!.longitude, 1e-9)

        val navigator = Robolectric.buildActivity(AMapNavigatorActivity::class.java, intent).setup()
        idle()
        assertTrue(ShadowToast.showedToast("导航开始"))
        navigator.pause().stop().destroy()

        // An intent with only an end point makes route planning fail, and two toasts are shown.
        val noStart = Intent().putExtra(AMapNavigatorActivity.ROUTE_PLAN_NODE_END, NaviLatLng(30.3, 120.2))
        Robolectric.buildActivity(AMapNavigatorActivity::class.java, noStart).setup()
        idle()
        assertTrue(ShadowToast.showedToast("起点为空"))
        assertTrue(ShadowToast.showedToast("算路失败"))
    }

    @Test
    fun traceCreatesTheTerminalThenTracksAndGathersUntilStopped() {
        val trace = AMapTraceJs(startMain())
        trace.createService(1L, "courier-7")
        // The private service field is read by reflection so its started flags can be inspected.
        val service = AMapTraceJs::class.java.getDeclaredField("service").apply { isAccessible = true }.get(trace) as AMapTrace

        // startTrace is expected to start both tracking and gathering.
        trace.startTrace()
        idle()
        assertTrue(service.getIsTraceStarted() && service.getIsGatherStarted())

        // Gathering is stopped before the trace itself, and afterwards both flags must be false.
        trace.stopGather()
        trace.stopTrace()
        idle()
        assertFalse(service.getIsTraceStarted() || service.getIsGatherStarted())
    }

    @Test
    fun mapScreenShowsMyLocationCentersAndDrawsTheDriveRoute() {
        val controller = Robolectric.buildActivity(AMapMapActivity::class.java)
        // The flag is set before setup runs the lifecycle, so it is in place when the map is
        // created.
        controller.get().setIsMyLocationEnabled(true)
        val screen = controller.setup().get()
        assertTrue(screen.getMapView().map.isMyLocationEnabled)
        screen.setZoomAndCenter(15f, LatLng(30.0, 120.0))
        assertEquals(15f, screen.getMapView().map.cameraPosition.zoom)

        var line: Polyline? = null
        // The route arrives asynchronously through the callback, and idle lets it run.
        screen.addDriveRoute(LatLng(30.0, 120.0), LatLng(30.1, 120.2)) { line = it }
        idle()
        // Only the two endpoints are expected as the polyline's points.
        assertEquals(listOf(30.0 to 120.0, 30.1 to 120.2), line!!.points.map { it.latitude to it.longitude })
    }

    @Test
    fun placeSearchShowsTheTypedKeywordsPlacesAndTips() {
        // Seeds the search results with two places. Clearing first keeps entries left by earlier
        // tests out.
        PoiSearch.PLACES.clear()
        PoiSearch.PLACES.add(PoiItem("1", LatLonPoint(30.272, 120.162), "西湖文化广场", ""))
        PoiSearch.PLACES.add(PoiItem("2", LatLonPoint(30.276, 120.165), "武林广场", ""))
        fixAt(30.27, 120.16)
        val screen = Robolectric.buildActivity(AMapPoiMapActivity::class.java).setup().get()
        idle()
        val map = screen.findViewById<MapView>(R.id.map).map
        val field = screen.findViewById<EditText>(R.id.input_edittext)

        // Searching 西湖 should match only the first place and move the camera to it at 30.272.
        field.setText("西湖")
        screen.findViewById<View>(R.id.btn_search).performClick()
        idle()
        assertEquals(listOf("西湖文化广场"), map.mapScreenMarkers.map { it.title })
        assertEquals(30.272, map.cameraPosition.target.latitude, 1e-9)

        // Both places contain 广场. Clicking the field opens a tips dialog, and item 1 is 武林广场,
        // which fills the field and becomes the only marker.
        field.setText("广场")
        field.performClick()
        idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idle()
        assertEquals("武林广场", field.text.toString())
        assertEquals(listOf("武林广场"), map.mapScreenMarkers.map { it.title })
    }
}
