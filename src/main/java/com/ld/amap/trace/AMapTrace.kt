/*
 * Runs the AMap track service for one entity. It finds or creates the entity's terminal, starts
 * track upload, then starts location gathering, and reports failures as toasts. The instance is
 * its own lifecycle and query listener, so each step continues in a callback. startTrace queries
 * the terminal, and the query callback reuses the tid or adds a terminal. A tid starts the track,
 * and a started track starts gathering. terminalId and both flags are set only from callbacks, so
 * the getters report the last confirmed state rather than the calls made.
 */
package com.ld.amap.trace

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.amap.api.track.AMapTrackClient
import com.amap.api.track.OnTrackLifecycleListener
import com.amap.api.track.TrackParam
import com.amap.api.track.query.model.AddTerminalRequest
import com.amap.api.track.query.model.AddTerminalResponse
import com.amap.api.track.query.model.AddTrackResponse
import com.amap.api.track.query.model.DistanceResponse
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.LatestPointResponse
import com.amap.api.track.query.model.OnTrackListener
import com.amap.api.track.query.model.ParamErrorResponse
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse
import com.amap.api.track.query.model.QueryTrackResponse

open class AMapTrace(val context: Context, private var serviceId: Long, var entityName: String) :
    OnTrackLifecycleListener,
    OnTrackListener {

    /**
     * The client is built from the application context. The given context is used only for toasts.
     */
    private val aMapTrackClient: AMapTrackClient =
        AMapTrackClient(context.applicationContext)
    /**
     * Stays null until a terminal query or creation succeeds. stopTrace does nothing while it is
     * null.
     */
    private var terminalId: Long? = null
    private var isStartedTrace: Boolean = false
    private var isStartedGather: Boolean = false

    /**
     * These settings are applied once, before any start call. Every later track and gather request
     * uses them.
     */
    init {
        // 修改 设置轨迹上传周期
        aMapTrackClient.setInterval(5, 30)
        //修改 系统缓存定位数
        aMapTrackClient.setCacheSize(20)
        // 设置定位模式
        aMapTrackClient.setLocationMode(1)

    }

    fun getIsTraceStarted(): Boolean {
        return isStartedTrace
    }

    fun getIsGatherStarted(): Boolean {
        return isStartedGather
    }

    /**
     * Only begins the callback chain. Tracking counts as started only when onStartTrackCallback
     * reports one of its success statuses.
     */
    fun startTrace() {
        aMapTrackClient.queryTerminal(
            QueryTerminalRequest(serviceId, entityName),
            this
        )
    }

    fun stopTrace() {
        terminalId?.let {
            aMapTrackClient.stopTrack(
                TrackParam(
                    serviceId, it
                ), this
            )
        }
    }

    fun startGather() {
        aMapTrackClient.startGather(this)
    }

    fun stopGather() {
        aMapTrackClient.stopGather(this)
    }

    /**
     * 绑定service回调
     */
    override fun onBindServiceCallback(status: Int, msg: String?) {
        // Only 2001 passes silently. Any other status shows the service message.
        if (status == 2001) {

        } else {
            Toast.makeText(context, "绑定服务 异常，$msg", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 启动轨迹上传服务回调
     */
    override fun onStartTrackCallback(status: Int, msg: String?) {
        when (status) {
            // Any of these three statuses starts gathering at once. Only these statuses set
            // isStartedTrace.
            2005, 2006, 2007 -> {
                startGather()
                isStartedTrace = true
            }
            else -> {
                Toast.makeText(context, "轨迹同步 启动异常，$msg", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Counts failed gather starts. The first three failures each show a toast. The count stops at
     * 10 and is never reset, so a success does not re-enable the toasts.
     */
    private var count = 0

    /**
     * 启动定位采集回调
     */
    override fun onStartGatherCallback(status: Int, msg: String?) {
        when (status) {
            2009, 2010 -> {
                isStartedGather = true
            }
            else -> {
                if (count < 3)
                    Toast.makeText(context, "定位采集 启动异常，$msg", Toast.LENGTH_SHORT).show()
                if (count < 10)
                    count += 1
            }
        }
    }

    /**
     * 停止轨迹服务回调
     */
    override fun onStopTrackCallback(status: Int, msg: String?) {
        // 2003 is ignored and leaves the flag as it was. Only 2011 or 2014 clears isStartedTrace;
        // other statuses toast.
        if (status == 2003) {

        } else {
            when (status) {
                2011, 2014 -> {
                    isStartedTrace = false
                }
                else -> {
                    Toast.makeText(context, "轨迹同步 停止异常，$msg", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 停止采集回调
     */
    override fun onStopGatherCallback(status: Int, msg: String?) {
        // Same pattern as stopping the track: 2003 is ignored, and only 2012 or 2013 clears
        // isStartedGather.
        if (status == 2003) {

        } else {
            when (status) {
                2012, 2013 -> {
                    isStartedGather = false
                }
                else -> {
                    Toast.makeText(context, "定位采集 停止异常，$msg", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onAddTrackCallback(addTrackResponse: AddTrackResponse?) {

    }

    /**
     * 绑定终端回调,获取终端id
     */
    override fun onCreateTerminalCallback(addTerminalResponse: AddTerminalResponse) {
        // The new tid is stored before startTrack, so stopTrace can use it afterward.
        if (addTerminalResponse.isSuccess) {
            Log.i("高德轨迹", "创建终端成功")
            terminalId = addTerminalResponse.tid
            aMapTrackClient.startTrack(
                TrackParam(
                    serviceId, terminalId!!
                ), this
            )
        } else {
            Toast.makeText(context, "请求失败，${addTerminalResponse.errorMsg}", Toast.LENGTH_SHORT)
                .show()
        }
    }


    /**
     * These OnTrackListener callbacks ignore their responses.
     */
    override fun onDistanceCallback(distanceResponse: DistanceResponse?) {

    }

    override fun onHistoryTrackCallback(historyTrackResponse: HistoryTrackResponse?) {

    }

    override fun onLatestPointCallback(latestPointResponse: LatestPointResponse?) {

    }

    override fun onParamErrorCallback(paramErrorResponse: ParamErrorResponse?) {

    }

    /**
     * 查询终端回调
     */
    override fun onQueryTerminalCallback(queryTerminalResponse: QueryTerminalResponse) {
        if (queryTerminalResponse.isSuccess) {
            // A found tid and a newly created one both lead to the same startTrack call. The
            // created one arrives through onCreateTerminalCallback.
            if (queryTerminalResponse.tid <= 0) {
                // 查询不到该终端，创建该终端并获取该终端id
                aMapTrackClient.addTerminal(
                    AddTerminalRequest(entityName, serviceId),
                    this
                )
            } else {
                // 查询到该终端 获取终端id
                Log.i("高德轨迹", "查询终端成功")
                terminalId = queryTerminalResponse.tid
                aMapTrackClient.startTrack(
                    TrackParam(
                        serviceId, terminalId!!
                    ), this
                )
            }
        } else {
            Toast.makeText(
                context,
                "请求失败，${queryTerminalResponse.errorMsg}",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    override fun onQueryTrackCallback(queryTrackResponse: QueryTrackResponse?) {

    }
}
