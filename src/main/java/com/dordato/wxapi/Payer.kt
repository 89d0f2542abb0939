/*
 * Bridges the page's JavaScript to native features: every method here is exposed through
 * @JavascriptInterface and only forwards its arguments to WebApi, a payment helper, the union-pay
 * plugin or the hosting activity. One AliPayUtils and one UnifyPay are built with the activity
 * when the bridge is created, and they are reused for every later call. None of the methods
 * returns a value to the script, so any result reaches the page only through whatever the called
 * helper does. Android runs these methods on a WebView background thread, not on the UI thread.
 */
package com.dordato.wxapi

import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.dordato.chinaumsPay.UnifyPay
import com.dordato.ywshop.Config
import com.ld.android.common.LDWebViewActivity
import com.ld.android.common.WebApi
import com.ld.android.common.alipay.AliPayUtils
import android.content.pm.PackageManager
import android.webkit.JavascriptInterface
import kotlin.system.exitProcess

class Payer(val mContext:LDWebViewActivity) {
    /**
     * Created once per bridge and shared by every payWithAliPay call.
     */
    private val aliPayUtils = AliPayUtils(mContext)

    private val unifyPay = UnifyPay()

    /**
     * 关闭闪屏
     */
    @JavascriptInterface
    fun closeSplash() {
        WebApi.closeSplash(mContext)
    }

    /**
     * 清除缓存数据
     */
    @JavascriptInterface
    fun clearCache(){
        WebApi.clearCache(mContext)
    }

    /**
     * 返回上一页
     */
    @JavascriptInterface
    fun backLastUrl(){
        WebApi.backLastUrl(mContext)
    }
    /**
     * 设置Tab页面返回参数
     */
    @JavascriptInterface
    fun setTabResult(data:String){
        WebApi.setTabResult(mContext,data)
    }

    /**
     * 打开新页面
     */
    @JavascriptInterface
    fun openNewTab(url:String,pageurl:String,showTitle:Boolean) {
        WebApi.openNewTab(mContext,url,pageurl,showTitle)
    }

    /**
     * 扫描二维码并返回text
     */
    @JavascriptInterface
    fun scanQrCode(){
        WebApi.scanQrCode(mContext)
    }

    /**
     * 返回首页或上一页
     */
    @JavascriptInterface
    fun navback() {
        WebApi.navback(mContext)
    }

    /***微信支付 */
    @JavascriptInterface
    fun payWithWeChat(
        appId: String,
        partnerId: String,
        prepayId: String,
        packageValue: String,
        nonceStr: String,
        timestamp: String,
        sign: String
    ) {
        WebApi.payWithWeChat(mContext, appId, partnerId, prepayId, packageValue, nonceStr, timestamp, sign)
    }

    /**
     * 调用支付宝支付
     */
    @JavascriptInterface
    fun payWithAliPay(orderInfo: String) {
        aliPayUtils.payV2(orderInfo)
    }

    /**
     * 银联微信支付
     */
    @JavascriptInterface
    fun payWithUnionWX(orderCode: String, amount: String) {
        // orderCode and amount are passed on as the raw strings the page supplied; nothing here
        // parses or checks them.
        unifyPay.payWX(orderCode, amount, mContext)
    }

    /**
     * 银联客户端支付宝支付
     */
    @JavascriptInterface
    fun payWithChinaumsAliPay(parms: String) {
        val request = UnifyPayRequest()
        // The channel code is fixed and parms goes into payData unchanged, so the page must send
        // data already in the plugin's format.
        request.payChannel = "02"
        request.payData = parms
        val payPlugin = UnifyPayPlugin.getInstance(mContext)
        payPlugin.sendPayRequest(request)
    }


    /**
     * 调用微信登录
     */
    @JavascriptInterface
    fun loginWithWx() {
        WebApi.loginWithWx(mContext,Config.appId)
    }

    /**
     * 保存cookie
     */
    @JavascriptInterface
    fun saveCookie(){
        mContext.saveCookie()
    }

    /**
     * 设置跨页面数据
     */
    @JavascriptInterface
    fun setCustomData(name:String,value:String?) {
        WebApi.setCustomData(mContext,name,value)
    }

    /**
     * 获取跨页面数据
     */
    @JavascriptInterface
    fun getCustomData(name:String) {
        // Returns nothing to the caller; whatever reaches the page is up to WebApi.getCustomData.
        WebApi.getCustomData(mContext,name)
    }

    /**
     * 检查APP升级
     */
    @JavascriptInterface
    fun appUpdate() {
        WebApi.appUpdate(mContext)
    }

    /**
     *获取宿主应用信息
     */
    @JavascriptInterface
    @Throws(PackageManager.NameNotFoundException::class)
    fun hostInfo() {
        WebApi.hostInfo(mContext)
    }

    /**
     * 获取设备唯一标识
     */
    @JavascriptInterface
    fun getMobileIdentity() {
        WebApi.getMobileIdentity(mContext)
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    fun exitApp(){
        // Ends the whole process at once with status 0, without finishing the activity or running
        // its lifecycle callbacks.
        exitProcess(0)
    }
}
