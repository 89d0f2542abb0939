/*
 * Searches for places on the base activity's map. The layout is set before super.onCreate so that
 * the base class can find the map view. A location service runs until the first fix, which stores
 * the city code and position that scope later queries and centres the map. The search button runs
 * a POI search of 10 results per page, bounded to 5000 m around that position when known, and the
 * results replace all markers. Tapping the text field requests input tips, shows them in a dialog,
 * and choosing one fills the field and searches for it.
 */
package com.ld.amap.map

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.ld.amap.R
import com.ld.amap.location.AMapLocationService
import com.ld.amap.util.AMapServicesUtil

/**
 * 高德地圖搜尋地點
 */
class AMapPoiMapActivity : AMapBaseMapActivity(), View.OnClickListener, PoiSearch.OnPoiSearchListener,
    Inputtips.InputtipsListener {

    private var cityCode = ""
    private lateinit var searchButton: TextView
    private lateinit var searchText: EditText
    private var currentPage = 0
    private var query: PoiSearch.Query? = null
    private var currentPosition: LatLonPoint? = null
    /**
     * The service is built with the activity as its argument. It is started in onCreate and
     * stopped both on the first fix and in onDestroy.
     */
    private val locationService = AMapLocationService(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_amap_poi_map)
        super.onCreate(savedInstanceState)
        searchButton = findViewById(R.id.btn_search)
        searchText = findViewById(R.id.input_edittext)
        searchButton.setOnClickListener(this)
        searchText.setOnClickListener(this)
        // The callback stops the service on its first location, so cityCode and currentPosition
        // are set only once. Until that happens they stay empty and null, and searches run without
        // a bound.
        locationService.start { location, locationService ->
            locationService.stop()
            cityCode = location.cityCode
            currentPosition = LatLonPoint(location.latitude, location.longitude)
            aMap?.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(location.latitude, location.longitude)))
            location
        }
    }

    /**
     * 開始進行poi搜尋
     */
    private fun searchPoi(keyword: String) {
        //第一个参数表示搜索字符串，比如北京大学，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        val query = PoiSearch.Query(keyword, "", cityCode)
        // The latest query is kept so that onPoiSearched can ignore responses to any earlier
        // query.
        this.query = query
        //设置每页最多返回多少条poiitem
        query.pageSize = 10
        //设置查询页码
        query.pageNum = currentPage
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        //设置搜索区域为以当前位置为中心点，5000米范围
        currentPosition?.let {
            // The bound is set only when a position is known. Without one, the search is scoped
            // only by cityCode.
            poiSearch.bound = PoiSearch.SearchBound(it, 5000, true)
        }


        //异步搜索
        poiSearch.searchPOIAsyn()
    }

    /**
     * 輸入提示
     */
    private fun showInputTips(newText: String) {
        val inputtipsQuery = InputtipsQuery(newText, cityCode)
        inputtipsQuery.cityLimit = true
        val inputTips = Inputtips(this, inputtipsQuery)
        inputTips.setInputtipsListener(this)
        inputTips.requestInputtipsAsyn()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_search -> {
                searchPoi(searchText.text.trim().toString())
            }

            R.id.input_edittext -> {
                // Tips are fetched when the field is tapped, not while typing, and the field's
                // trimmed text is used as the keyword.
                showInputTips((v as EditText).text.trim().toString())
            }

            else -> {

            }
        }
    }

    override fun onPoiSearched(result: PoiResult, rCode: Int) {
        when (rCode == AMapException.CODE_AMAP_SUCCESS) {
            true -> {
                if (result.query == null) {
                    Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show()
                } else {
                    // Only a response whose query equals the latest one clears the map and draws
                    // markers, so a stale response cannot overwrite newer results.
                    if (result.query == query) {
                        aMap?.clear()
                        // The points are converted from the POIs in the same order, so index i
                        // pairs each position with its POI's title. The camera moves to the first
                        // point, and nothing moves when there are no results.
                        val points = AMapServicesUtil.convertArrList(result.pois.map { it.latLonPoint })
                        result.pois.forEachIndexed { i, poi -> aMap?.addMarker(MarkerOptions().position(points[i]).title(poi.title)) }
                        points.firstOrNull()?.let { aMap?.moveCamera(CameraUpdateFactory.changeLatLng(it)) }
                    }
                }
            }
            else -> {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            }

        }
    }

    override fun onDestroy() {
        // The service is stopped before super.onDestroy, which destroys the map view.
        locationService.stop()
        super.onDestroy()
    }

    override fun onPoiItemSearched(result: PoiItem, rCode: Int) {
    }

    override fun onGetInputtips(tipList: List<Tip>, rCode: Int) {
        // The dialog lists the tip names. Picking entry `which` writes that name into the field
        // and searches for the same name.
        val names = tipList.map { it.name }.toTypedArray()
        AlertDialog.Builder(this).setItems(names) { _, which ->
            searchText.setText(names[which])
            searchPoi(names[which])
        }.show()
    }
}
