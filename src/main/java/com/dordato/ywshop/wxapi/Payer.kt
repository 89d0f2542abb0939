/*
 * Exposes methods to JavaScript in MainActivity's web view for WeChat payment and login, page
 * navigation, cache clearing and QR scanning. JavaScript interface calls arrive off the UI thread,
 * so the methods that touch the web view post their work with runOnUiThread. WeChat requests all
 * go through the shared IWXAPICreator handle. A new tab is another MainActivity started with a
 * resolved absolute url in its "url" extra.
 */
package com.dordato.ywshop.wxapi

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import com.dordato.ywshop.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq

class Payer(private val mContext: MainActivity) {


    @JavascriptInterface
    fun payWithWeChat(appId: String,partnerId: String, prepayId: String, packageValue: String,nonceStr: String,timestamp: String,sign: String) {
            callPay(appId,partnerId,prepayId,packageValue,nonceStr,timestamp,sign)
     }

    @JavascriptInterface
    fun loginWithWx() {
        // Only the request is sent here; nothing about the login outcome is returned, and
        // sendReq's Boolean is ignored.
        val api = IWXAPICreator.getInstance(mContext)

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        api.sendReq(req)
    }

    @JavascriptInterface
    fun closeSplash(){
        mContext.closeSplash()
    }

    //清除缓存
    @JavascriptInterface
    fun clearCache(){
        mContext.runOnUiThread { mContext.mWebView .clearCache(true) }
    }

    @JavascriptInterface
    fun openNewTab(url:String,pageurl:String){
        val intent = Intent(mContext, MainActivity::class.java)
        // Relative links are resolved against the calling page, so the new activity always
        // receives a full url.
        intent.putExtra("url",processUrl(url,pageurl))
        mContext.startActivity(intent)
    }
    //启动扫一扫
    @JavascriptInterface
    fun scanQrCode() {
        // The camera permission and the "scan" tag go to checkPermission, and starting the scanner
        // is left to the callback passed with them.
        mContext.checkPermission(Manifest.permission.CAMERA,"scan"){
            mContext.startScanningActivity()
        }
    }

    //调回前一页面
    @JavascriptInterface
    fun navback(){
        mContext.runOnUiThread { mContext.goBack() }
    }

    // Resolves url (absolute, root-relative or relative) against the page url
    internal fun processUrl(url:String,pageurl:String):String{
        val s = pageurl.substring(pageurl.indexOf("//") + 2)
        val i = s.indexOf('/')
        val domain = if (i < 0) s else s.substring(0, i)
        val scheme = pageurl.substring(0, pageurl.indexOf("//") + 2)
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url
        } else if (url.startsWith("/")) {
            return scheme + domain + url
        } else   {
            if(s.lastIndexOf('/')<0){

                return pageurl+"/"+url
            }else {
                return scheme + s.substring(0, s.lastIndexOf('/')) + "/" + url
            }
        }
    }

     private fun callPay(appId: String, partnerId: String, prepayId: String, packageValue: String,nonceStr: String,timestamp: String,sign: String):Boolean {
         println(partnerId+" "+prepayId+" "+nonceStr+" "+sign)

         val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.packageValue = packageValue
        req.nonceStr = nonceStr
         Log.d(ContentValues.TAG, "callPay: time "+timestamp)
        req.timeStamp = timestamp
        req.sign = sign
        // Returns whether the SDK accepted the request; payWithWeChat discards this Boolean.
        return IWXAPICreator.getInstance(mContext).sendReq(req)
    }
}
