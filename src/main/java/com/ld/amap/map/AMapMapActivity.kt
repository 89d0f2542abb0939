/*
 * Shows a map from its own activity_map layout and points the offline map cache at a directory
 * before the MapView is created. It then passes each lifecycle call on to the view. onCreate runs
 * initMap, which sets the cache directory, creates the view, fetches the AMap, requests location,
 * storage and audio permissions and, if enabled, turns on the location dot. The public helpers
 * move the camera, add markers, text and polylines, or start a driving route. Each helper calls
 * the AMap only through a safe call, so it does nothing, or returns null, while the map is
 * unavailable.
 */
package com.ld.amap.map

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.Text
import com.amap.api.maps.model.TextOptions
import com.ld.amap.R
import com.ld.amap.route.DriveRoute
import com.ld.amap.util.OffLineMapUtils

open class AMapMapActivity() : Activity() {
    private var aMap: AMap? = null
    private lateinit var mMapView: MapView
    private var myLocationStyle: MyLocationStyle? = null

    /**
     * 是否允许自動顯示目前位置
     */
    private var isMyLocationEnabled = false

    /**
     * The flag is read only once, by initLocationStyle inside onCreate. It therefore only has an
     * effect if set earlier, for example by a subclass before it calls super.onCreate.
     */
    fun setIsMyLocationEnabled(isMyLocationEnabled: Boolean) {
        this.isMyLocationEnabled = isMyLocationEnabled
    }

    /**
     * Calling this before onCreate has assigned the view throws
     * UninitializedPropertyAccessException, since the property is lateinit.
     */
    fun getMapView() = mMapView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        initMap(savedInstanceState)
    }



    /**
     * These are two separate instant moves, first to the centre and then to the zoom level, and
     * neither is animated.
     */
    fun setZoomAndCenter(zoom: Float, marker: LatLng) {
        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(marker))
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(zoom))
    }

    fun setCenter(marker: LatLng) {
        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(marker))

    }

    private fun checkPermissions() {
        //判读是否为android6.0系统版本，如果是，需要动态添加权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = mutableListOf<String>()
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }
            // All missing permissions go in one request with code 1. Nothing is requested when all
            // three are already granted.
            if (permissions.size != 0) {
                requestPermissions(permissions.toTypedArray(), 1)
            }
        }
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // The cache directory is assigned before mMapView.onCreate below, so it is already in
        // place when the map is created.
        MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this)

        Log.i("高德地图", "离线地图目录：" + MapsInitializer.sdcardDir)
        mMapView = findViewById(R.id.map)
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = mMapView.map
            aMap?.uiSettings?.isZoomControlsEnabled = false

        }
        checkPermissions()

        // This runs last, after aMap has been fetched, so the style and location settings are
        // applied to an existing map.
        initLocationStyle()
    }

    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy()

    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView.onResume()

    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState)


    }


    private fun initLocationStyle() {
        if (isMyLocationEnabled) {
            myLocationStyle = MyLocationStyle()
            myLocationStyle?.myLocationType(1)
            myLocationStyle?.showMyLocation(false)
            // 2000 is passed as the update interval. The style is applied to the map and the dot
            // is turned on in the lines below.
            myLocationStyle?.interval(2000)
            aMap?.setMyLocationStyle(myLocationStyle)//设置定位蓝点的Style

            aMap?.uiSettings?.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示，非必需设置。
            aMap?.isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        }
    }


    fun clear() {
        aMap?.clear()
    }

    /**
     * Both single-item wrappers return null while aMap is null.
     */
    fun addMarker(markerOptions: MarkerOptions) = aMap?.addMarker(markerOptions)
    fun addText(textOptions: TextOptions) = aMap?.addText(textOptions)
    /**
     * The marker and the text are added independently, so either half of the pair may be null.
     */
    fun addMarker(
        markerOptions: MarkerOptions, textOptions: TextOptions
    ): Pair<Marker?, Text?> {
        val marker = aMap?.addMarker(markerOptions)
        val text = aMap?.addText(textOptions)
        return marker to text
    }

    fun addPolyline(polylineOptions: PolylineOptions): Polyline? {
        return aMap?.addPolyline(polylineOptions)
    }

    /**
     * Makes a DriveRoute for the two points, with this activity as the first argument, and calls
     * route on it straight away. The callback is passed through to route. A new PolylineOptions is
     * created for each call that leaves out that argument.
     */
    fun addDriveRoute(
        start: LatLng, end: LatLng, polylineOptions: PolylineOptions = PolylineOptions(), callback: (Polyline) -> Unit
    ): DriveRoute {
        return DriveRoute(this, start, end, polylineOptions).route(callback = callback)
    }

    /**
     * Unlike setCenter and setZoomAndCenter, this animates the change rather than jumping.
     */
    fun animateCamera(cameraUpdate: CameraUpdate) {
        aMap?.animateCamera(cameraUpdate)
    }


}
