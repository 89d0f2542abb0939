/*
 * Exposes one trace service to JavaScript: createService builds it once, and the trace and gather
 * calls forward to it, doing nothing until it exists.
 */
package com.ld.amap.js

import android.webkit.JavascriptInterface
import com.ld.amap.trace.AMapTrace
import com.ld.android.common.LDWebViewActivity

class AMapTraceJs(private val context: LDWebViewActivity) {
    companion object {
        const val serviceId = 28263L
    }

    private var service: AMapTrace? = null

    // The fixed service id is used regardless of the one passed in
    @JavascriptInterface
    fun createService(serviceId: Long,entityName: String){
        // Only the first call builds the service; later calls keep the existing one, even when
        // they pass another entityName.
        if(service == null){
            service = AMapTrace(context,Companion.serviceId,entityName)
        }
    }

    @JavascriptInterface
    fun startTrace(){
        service?.startTrace()
    }

    @JavascriptInterface
    fun startGather(){
        service?.startGather()
    }
    @JavascriptInterface
    fun stopGather(){
        service?.stopGather()
    }
    @JavascriptInterface
    fun stopTrace(){
        service?.stopTrace()
    }

}
