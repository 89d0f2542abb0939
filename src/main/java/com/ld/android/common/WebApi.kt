/*
 * Native actions that the page invokes through the JavaScript bridge, each taking the hosting
 * LDWebViewActivity. Results go back through callback, which serializes the value and runs
 * <name>_callback(...) in the page. Web view calls are posted to the UI thread. A private
 * SharedPreferences file stores custom data set by the page. getCustomData answers from it, and
 * intercept_custom_data_js serves all of it as a script.
 */
package com.ld.android.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.net.URL

/**
 * 页面通过js桥调用的原生功能, 结果以 <方法名>_callback(<json值>) 交回页面
 */
object WebApi {
    private const val custom_data_file = "ld_android_common_custom_data"

    private fun callback(activity: LDWebViewActivity, name: String, value: Any?) {
        // Strings become JSON string literals and other values use toString, so null stays null
        // and a JSONObject becomes its JSON text. For example, 杭州 yields
        // getCustomData_callback("杭州").
        val json = if (value is String) JSONObject.quote(value) else value.toString()
        activity.runJs("${name}_callback($json)")
    }

    fun closeSplash(activity: LDWebViewActivity) {
        activity.closeSplash()
    }

    fun clearCache(activity: LDWebViewActivity) {
        activity.runOnUiThread { activity.mWebView.clearCache(true) }
    }

    fun backLastUrl(activity: LDWebViewActivity) {
        activity.runOnUiThread { activity.mWebView.goBack() }
    }

    fun setTabResult(activity: LDWebViewActivity, data: String) {
        // Sets the result this activity returns when it finishes. openNewTab in the opening page
        // reads its data extra.
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("data", data))
    }

    /**
     * url按浏览器解析链接的方式相对pageurl解析, 在同类的新页面中打开; 新页面关闭时把它setTabResult的数据交回本页面
     */
    fun openNewTab(activity: LDWebViewActivity, url: String, pageurl: String, showTitle: Boolean) {
        val intent = Intent(activity, activity.javaClass)
        intent.putExtra("url", URL(URL(pageurl), url).toString())
        intent.putExtra("showTitle", showTitle)
        activity.runOnUiThread {
            // When the child closes, its data extra goes to openNewTab_callback. That is null if
            // the child returned no intent or no data.
            activity.startActivityForResult(intent, "openNewTab") { _, data ->
                callback(activity, "openNewTab", data?.getStringExtra("data"))
            }
        }
    }

    fun scanQrCode(activity: LDWebViewActivity) {
        // Scanning starts only after the camera permission check passes.
        activity.checkPermission(Manifest.permission.CAMERA, "scan") {
            activity.startScanningActivity()
        }
    }

    fun navback(activity: LDWebViewActivity) {
        activity.runOnUiThread { activity.goBack() }
    }

    fun payWithWeChat(activity: LDWebViewActivity, appId: String, partnerId: String, prepayId: String,
                      packageValue: String, nonceStr: String, timestamp: String, sign: String) {
        val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.packageValue = packageValue
        req.nonceStr = nonceStr
        req.timeStamp = timestamp
        req.sign = sign
        // All fields are passed through exactly as the page sent them, to the WeChat API instance
        // for that appId.
        IWXAPICreator.getInstance(activity, appId).sendReq(req)
    }

    fun loginWithWx(activity: LDWebViewActivity, appId: String) {
        val req = SendAuth.Req()
        // Requests login with user-info scope. The login answer is not delivered by this method.
        req.scope = "snsapi_userinfo"
        IWXAPICreator.getInstance(activity, appId).sendReq(req)
    }

    private fun custom_data(activity: Activity) = activity.getSharedPreferences(custom_data_file, Context.MODE_PRIVATE)

    fun setCustomData(activity: LDWebViewActivity, name: String, value: String?) {
        val editor = custom_data(activity).edit()
        // A null value removes the key instead of storing null. apply writes to disk
        // asynchronously.
        if (value == null) editor.remove(name) else editor.putString(name, value)
        editor.apply()
    }

    fun getCustomData(activity: LDWebViewActivity, name: String) {
        // Answers null when the name was never set or has been removed.
        callback(activity, "getCustomData", custom_data(activity).getString(name, null))
    }

    /**
     * 页面请求 custom_data.js 时返回设置 window.custom_data 的脚本
     */
    fun intercept_custom_data_js(main: LDWebViewActivity, request: WebResourceRequest?): WebResourceResponse? {
        // Only GET requests whose path ends with custom_data.js are answered. Returning null lets
        // the web view load every other request normally.
        if (request == null || !request.method.equals("GET", true) || request.url.path?.endsWith("custom_data.js") != true)
            return null
        // The script is built at request time from every stored entry, for example
        // window.custom_data={"city":"杭州"};.
        val script = "window.custom_data=${JSONObject(custom_data(main).all)};"
        return WebResourceResponse("application/javascript", "utf-8", ByteArrayInputStream(script.toByteArray()))
    }

    fun appUpdate(activity: LDWebViewActivity) {
        // Only messages flagged for toasting are shown, and they are shown on the UI thread.
        Updator.manual_update(activity) { msg, toast ->
            if (toast) activity.runOnUiThread { Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show() }
        }
    }

    fun hostInfo(activity: LDWebViewActivity) {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        // Answers a JSON object holding the package name, version name and version code.
        callback(activity, "hostInfo", JSONObject()
            .put("packageName", activity.packageName)
            .put("versionName", info.versionName)
            .put("versionCode", info.versionCode))
    }

    fun getMobileIdentity(activity: LDWebViewActivity) {
        // Answers the device's ANDROID_ID as a quoted string.
        callback(activity, "getMobileIdentity", Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID))
    }
}
