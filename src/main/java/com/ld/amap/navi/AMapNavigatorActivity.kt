/*
 * Hosts the AMap navigation view, takes a start and an end point from the launching Intent, and
 * uses navigator callbacks to move from initialisation to route calculation to guidance. onCreate
 * sets up the view and the shared navigator, registers this activity as the listener for both, and
 * fills the point lists. onInitNaviSuccess then calculates a driving route, and the
 * AMapCalcRouteResult success callback calls startNavi(1). Lifecycle events are forwarded to the
 * view, and onDestroy stops and releases the navigator. Most other callbacks are empty, and a few
 * only show a short toast.
 */
package com.ld.amap.navi

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.NaviSetting
import com.amap.api.navi.enums.SoundQuality
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.autonavi.tbt.TrafficFacilityInfo
import com.ld.amap.R

/**
 * 高德导航界面
 */
class AMapNavigatorActivity : Activity(), AMapNaviListener, AMapNaviViewListener {
    /**
     * Assigned in onCreate by findViewById, so it must not be touched before setContentView has
     * run. onResume, onPause and onDestroy forward to it.
     */
    private lateinit var mAMapNaviView: AMapNaviView
    /**
     * Taken from AMapNavi.getInstance with the application context, and registered with this
     * activity as its listener. It is stopped and destroyed in onDestroy.
     */
    private lateinit var mAMapNavi: AMapNavi

    /**
     * Holds at most one start point, added in onCreate only when the Intent extra is present. If
     * the extra is missing, the empty list is still passed to calculateDriveRoute.
     */
    private val sList: MutableList<NaviLatLng> = mutableListOf()
    /**
     * Nothing in this class assigns it, so calculateDriveRoute receives null for the waypoints.
     */
    private var mWayPointList: List<NaviLatLng>? = null
    /**
     * End-point list with the same rule as sList: one entry when the end extra exists, otherwise
     * empty.
     */
    private val eList: MutableList<NaviLatLng> = mutableListOf()


    /**
     * The order matters here: the layout must be set before the view lookup, and the view must
     * receive onCreate before the navigator starts sending callbacks to this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_amap_navigator)

        //获取地图控件引用
        mAMapNaviView = findViewById<AMapNaviView>(R.id.navi_view)
        mAMapNaviView.setAMapNaviViewListener(this)
        // Passes savedInstanceState through to the map view's own lifecycle.
        mAMapNaviView.onCreate(savedInstanceState)
        //初始化导航
        mAMapNavi = AMapNavi.getInstance(applicationContext)
        // After this registration the init callbacks reach this activity. onInitNaviSuccess is
        // what starts route calculation, so no explicit call is needed here.
        mAMapNavi.addAMapNaviListener(this)
        mAMapNavi.setUseInnerVoice(true)
        mAMapNavi.setSoundQuality(SoundQuality.High_Quality)
        //开启离线语音
        NaviSetting.setUseOfflineVoice(true)
        NaviSetting.setIgnoreWifi(false)

        // 获取起点，终点坐标点
        val sp = intent.getParcelableExtra<NaviLatLng?>(ROUTE_PLAN_NODE_START)
        val ep = intent.getParcelableExtra<NaviLatLng?>(ROUTE_PLAN_NODE_END)

        // 初始化起点、终点坐标
        if (sp == null) {
            Toast.makeText(this, "起点为空", Toast.LENGTH_SHORT).show()
        } else {
            sList.add(sp)
        }
        if (ep == null) {
            Toast.makeText(this, "终点为空", Toast.LENGTH_SHORT).show()
        } else {
            eList.add(ep)
        }
    }

    override fun onResume() {
        super.onResume()
        mAMapNaviView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mAMapNaviView.onPause()
    }

    /**
     * The view is destroyed first, then navigation is stopped, and only then is the navigator
     * instance released. stopNavi has to come before destroy because it still uses the instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAMapNaviView.onDestroy()
        mAMapNavi.stopNavi()
        mAMapNavi.destroy()

    }

    companion object {

        /**
         * Callers must use these keys with putExtra, each holding a NaviLatLng.
         */
        const val ROUTE_PLAN_NODE_START: String = "ROUTE_PLAN_NODE_START"
        const val ROUTE_PLAN_NODE_END: String = "ROUTE_PLAN_NODE_END"
    }


    /**
     * 算路失败回调函数。
     */
    override fun onCalculateRouteFailure(p0: AMapCalcRouteResult?) {
        // Only informs the user; there is no retry and the screen is not closed.
        Toast.makeText(this, "算路失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * 算路失败回调函数，参数为错误码。
     */
    override fun onCalculateRouteFailure(p0: Int) {

    }

    /**
     * 模拟导航停止后回调函数
     */
    override fun onEndEmulatorNavi() {
        Toast.makeText(this, "结束模拟导航", Toast.LENGTH_SHORT).show()
    }

    /**
     * GPS开关状态回调
     */
    override fun onGpsOpenStatus(p0: Boolean) {

    }


    /**
     * 导航播报文字回调，显示播报内容
     */
    override fun onGetNavigationText(text: String?) {
        // Null text is skipped. Each non-null broadcast text appears as a short toast, so rapid
        // broadcasts queue up as toasts.
        if (text != null) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 到达途径点
     */
    override fun onArrivedWayPoint(p0: Int) {
        Toast.makeText(this, "到达途径点", Toast.LENGTH_SHORT).show()
    }

    /**
     * 导航播报信息回调函数。
     */
    override fun onGetNavigationText(p0: Int, p1: String?) {
    }

    /**
     * 到达目的地回调函数。
     */
    override fun onArriveDestination() {
        Toast.makeText(this, "到达目的地", Toast.LENGTH_SHORT).show()
    }

    /**
     * 导航初始化失败回调函数。
     */
    override fun onInitNaviFailure() {
        Toast.makeText(this, "导航初始化失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * 导航初始化成功回调函数，随后开始驾车算路。
     */
    override fun onInitNaviSuccess() {
        // Confirms success both on screen and in the log before route calculation starts.
        Toast.makeText(this, "导航初始化成功", Toast.LENGTH_SHORT).show()
        Log.i("高德导航", "初始化导航成功")

        /**
         * 方法:
         * int strategy=mAMapNavi.strategyConvert(congestion, avoidhightspeed, cost, hightspeed, multipleroute);
         * 参数:
         * @congestion 躲避拥堵
         * @avoidhightspeed 不走高速
         * @cost 避免收费
         * @hightspeed 高速优先
         * @multipleroute 多路径
         */
        var strategy = 0
        // The arguments turn on congestion avoidance and leave no-highway, toll avoidance, highway
        // priority and multiple routes all off, so one route is requested. If strategyConvert
        // throws, strategy stays 0 and that value is still used.
        try {
            //最后一个参数为true时代表多路径，否则代表单路径
            strategy = mAMapNavi.strategyConvert(true, false, false, false, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Passes the start list, end list and null waypoints. The result comes back through
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy)
    }

    /**
     * 启动导航后回调函数
     */
    override fun onStartNavi(p0: Int) {
        Toast.makeText(this, "导航开始", Toast.LENGTH_SHORT).show()
    }

    /**
     * 偏航后重新算路回调
     */
    override fun onReCalculateRouteForYaw() {}

    /**
     * 更新电子眼信息
     */
    override fun updateCameraInfo(p0: Array<out AMapNaviCameraInfo?>?) {

    }

    /**
     * 更新前方区间测速信息
     */
    override fun updateIntervalCameraInfo(p0: AMapNaviCameraInfo?, p1: AMapNaviCameraInfo?, p2: Int) {

    }

    /**
     * Service-area updates are ignored. The empty overrides here and below exist only to satisfy
     * the listener interfaces.
     */
    override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo?>?) {
    }

    override fun notifyParallelRoad(p0: Int) {
    }

    /**
     * 更新多个交通设施信息
     */
    override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo?>?) {
    }

    /**
     * 更新交通设施信息
     */
    override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?) {
    }

    /**
     * 更新巡航模式的统计信息。
     */
    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {

    }

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {

    }

    /**
     * 当GPS位置有更新时的回调函数。
     */
    override fun onLocationChange(location: AMapNaviLocation?) {

    }

    /**
     * 导航信息更新回调函数。
     */
    override fun onNaviInfoUpdated(p0: AMapNaviInfo?) {

    }

    /**
     * This NaviInfo variant is left empty, as is onNaviInfoUpdated.
     */
    override fun onNaviInfoUpdate(p0: NaviInfo?) {

    }

    /**
     * 更新交通设施信息
     */
    override fun OnUpdateTrafficFacility(p0: TrafficFacilityInfo?) {

    }

    /**
     * 显示路口放大图
     */
    override fun showCross(p0: AMapNaviCross?) {

    }

    /**
     * 隐藏路口放大图
     */
    override fun hideCross() {

    }

    /**
     * 显示车道信息
     */
    override fun showLaneInfo(p0: Array<out AMapLaneInfo?>?, p1: ByteArray?, p2: ByteArray?) {

    }

    /**
     * 显示车道信息
     */
    override fun showLaneInfo(p0: AMapLaneInfo?) {

    }

    /**
     * 隐藏车道信息
     */
    override fun hideLaneInfo() {

    }

    /**
     * 算路成功回调
     */
    override fun onCalculateRouteSuccess(p0: AMapCalcRouteResult) {
        // 开始导航
        mAMapNavi.startNavi(1)
    }

    /**
     * 算路成功回调
     */
    override fun onCalculateRouteSuccess(p0: IntArray) {

    }

    /**
     * 导航路线通知回调函数
     */
    override fun onNaviRouteNotify(p0: AMapNaviRouteNotifyData?) {

    }

    /**
     * 导航取消
     */
    override fun onNaviCancel() {

    }

    /**
     * 点击导航设置时执行
     */
    override fun onNaviSetting() {

    }

    /**
     * 点击返回时执行，结束导航并关闭界面。
     * @return true，表示事件已消费
     */
    override fun onNaviBackClick(): Boolean {
        // finish() leads to onDestroy, which stops navigation. Returning true tells the view that
        // the back click was handled here.
        Toast.makeText(this, "导航结束", Toast.LENGTH_SHORT).show()
        finish()
        return true
    }

    /**
     * 地图状态改变时执行
     */
    override fun onNaviMapMode(p0: Int) {

    }

    /**
     * 点击转弯时执行
     */
    override fun onNaviTurnClick() {

    }

    /**
     * 点击下一路时执行
     */
    override fun onNextRoadClick() {

    }

    /**
     * 点击全览时执行
     */
    override fun onScanViewButtonClick() {

    }

    /**
     * 地图锁定状态改变时回调
     */
    override fun onLockMap(p0: Boolean) {

    }



    /**
     * 导航界面加载完成时回调此函数
     */
    override fun onNaviViewLoaded() {

    }

    /**
     * 显示路口模型放大图
     */
    override fun showModeCross(p0: AMapModelCross?) {

    }

    /**
     *
     * 隐藏路口模型放大图
     */
    override fun hideModeCross() {

    }


    /**
     * 模式切换回调函数。
     */
    override fun onNaviViewShowMode(p0: Int) {

    }

    /**
     * Map-type, ring, traffic-jam recalculation and traffic-status callbacks are all received
     * without any action.
     */
    override fun onMapTypeChanged(p0: Int) {
    }

    override fun onPlayRing(p0: Int) {
    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun onTrafficStatusUpdate() {
    }




}
