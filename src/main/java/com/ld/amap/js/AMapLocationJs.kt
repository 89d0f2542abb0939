/*
 * Answers a JavaScript location request: the first successful fix is serialised with Gson and
 * passed to the named JavaScript callback.
 */
package com.ld.amap.js

import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.ld.amap.location.AMapLocationService
import com.ld.android.common.LDWebViewActivity

class AMapLocationJs(private val context: LDWebViewActivity) {

    @JavascriptInterface
    fun getCurrentLocation(callbackName: String) {
        AMapLocationService(context).let {
            it.start { location, service -> run {
                service.stop()

                try {
                    val gson = Gson()
                    val json = gson.toJson(location)
                    // Encoding the JSON text a second time turns it into a quoted string literal,
                    // so the script receives cb("{...}") and must parse it itself.
                    context.runJs("$callbackName(${gson.toJson(json)})")
                } catch (e: Exception) {
                    Log.w("高德定位", "${javaClass}.getCurrentLocation:${e.message}")
                }

            } }
        }

    }


}
