/*
 * Hosts a MapView looked up by R.id.map, creates it in onCreate and passes the activity's resume,
 * pause, save-state and destroy calls on to it, while exposing the AMap to subclasses. No layout
 * is set here, so a subclass must call setContentView with a layout holding that view before
 * super.onCreate. After the view is created, initMap fetches the map once and asks for fine
 * location at runtime.
 */
package com.ld.amap.map

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.ld.amap.R

abstract class AMapBaseMapActivity : Activity() {
    protected var aMap: AMap? = null
    protected lateinit var mMapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup only works if the subclass has already set its layout, because this class
        // never calls setContentView.
        mMapView = findViewById(R.id.map)
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState)
        initMap(savedInstanceState)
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

    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy()

    }

    protected fun initMap(savedInstanceState: Bundle?) {
        // The null check stops the map from being fetched again if initMap runs more than once, so
        // the zoom buttons are hidden only on that first fetch.
        if (aMap == null) {
            aMap = mMapView.map
            aMap?.uiSettings?.isZoomControlsEnabled = false

        }

        checkPermissions()
    }

    private fun checkPermissions() {
        //判读是否为android6.0系统版本，如果是，需要动态添加权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = mutableListOf<String>()
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            // The request is only made when fine location is missing. It is asynchronous, so
            // initMap returns before the user answers.
            if (permissions.size != 0) {
                requestPermissions(permissions.toTypedArray(), 1)

            }
        }
    }
}
