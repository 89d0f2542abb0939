/*
 * Hosts the shop's web app in a Tencent X5 WebView. On creation it registers the push, payment and
 * map JavaScript bridges. It then installs a web client that serves static-folder requests through
 * StaticWeb, turns tel links into calls and hands H5 pages to the Alipay SDK. Finally it starts
 * the static package sync and an update check. Back presses let the page's onBackPressed run
 * before history navigation.
 */
package com.dordato.ywshop

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.multidex.MultiDex
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.dordato.jpush.Jpusher
import com.dordato.wxapi.Payer
import com.ld.amap.js.AMapLocationJs
import com.ld.android.common.LDWebViewActivity
import com.ld.android.common.LDWebViewClient
import com.ld.android.common.StaticWeb
import com.ld.android.common.Updator
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView

class MainActivity : LDWebViewActivity() {
    override val mWebView: WebView by lazy { findViewById<WebView>(R.id.wv_main) }
    /**
     * The current time as t makes the home URL differ on every start, so a cached copy of the page
     * is not reused.
     */
    override var url = "${Config.homeUrl}?t=${System.currentTimeMillis()}"
    override var baseUrl = Config.backEndUrl
    // 本地静态资源目录下的请求返回其路径，其余返回null
    val interceptor:(Uri)->String? = {uri:Uri-> if(Config.resource_dir.any { uri.path?.startsWith("/$it") == true }) uri.path else null}
    override val splash: LinearLayout
        get() = findViewById(R.id.ll)

    override val toolbar: Toolbar
        get() = findViewById(R.id.activity_main_toolbar)

    override fun onBackPressed() {
        // The script result is ignored: once the script finishes, the web view goes back in
        // history if it can, and otherwise the activity handles back as usual.
        mWebView.evaluateJavascript("onBackPressed && onBackPressed()") {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MultiDex.install(this)
        if (Config.defaultFullScreen) {
            super.setFullScreenWithStatusBar(this)
            super.setStatusBarMode(this, true)
        }
        mWebView.addJavascriptInterface(Jpusher(this), "jpusher"); //极光推送
        mWebView.addJavascriptInterface(Payer(this), "payer"); //支付
        mWebView.addJavascriptInterface(AMapLocationJs(this), "amap_loc"); //高德地图
        mWebView.settings.setAllowFileAccessFromFileURLs(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        mWebView.webViewClient = object : LDWebViewClient(this@MainActivity) {
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // A null from StaticWeb means the path is not a local resource, so default loading
                // takes over; the other two overloads follow the same rule.
                return StaticWeb.intercept(this@MainActivity, request, interceptor) ?:super.shouldInterceptRequest(view, request)
            }
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?,
                bundle: Bundle?
            ): WebResourceResponse? {
                return StaticWeb.intercept(this@MainActivity, request, interceptor) ?:super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                return StaticWeb.intercept(this@MainActivity, url, interceptor) ?:super.shouldInterceptRequest(view, url)
            }
            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                //拨打电话
                if (url!!.startsWith("tel")) {
                    var mobile = url.substring(url.lastIndexOf("/") + 1)
                    Log.e("mobile----------->", mobile)
                    val intent = Intent(Intent.ACTION_CALL)
                    val data = Uri.parse("tel:" + mobile.substringAfter("tel:"))
                    intent.data = data
                    // Without CALL_PHONE the permission is requested and no call is placed this
                    // time; the link still counts as handled.
                    if (ActivityCompat.checkSelfPermission(
                            this@MainActivity, android.Manifest.permission.CALL_PHONE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this@MainActivity,
                            arrayOf(android.Manifest.permission.CALL_PHONE),
                            1
                        )
                    } else {
                        startActivity(intent)
                    }
                    return true
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    //支付宝
                    val payTask = PayTask(this@MainActivity)
                    // The SDK returns true when it takes the URL over as a payment. Its callback
                    // then loads returnUrl, adding payStatus only for result code 9000: for
                    // example, ...?o=1 becomes ...?o=1&payStatus=TRADE_SUCCESS.
                    val ret = payTask.payInterceptorWithUrl(url, true, object : H5PayCallback {
                        override fun onPayResult(result: H5PayResultModel?) {
                            var returnUrl = result!!.returnUrl
                            val code = result.resultCode
                            if (!TextUtils.isEmpty(returnUrl)) {
                                if ("9000" == code) {
                                    returnUrl = "$returnUrl&payStatus=TRADE_SUCCESS"
                                }
                                // Posted to the UI thread, since the callback is not assumed to
                                // run there.
                                this@MainActivity.runOnUiThread { view!!.loadUrl(returnUrl) }
                            }

                        }
                    })
                    // Loading here and returning true keeps the WebView from loading the same URL
                    // a second time.
                    if (!ret) {
                        // 支付请求不拦截，继续后续loadUrl()操作
                        view!!.loadUrl(url)
                    }
                    return true
                } else {
                    // Any other scheme is swallowed: nothing opens and the WebView does not
                    // navigate.
                    return true
                }
            }


        }

        // Passes the bundled pack and ver raw resources plus their remote URLs; StaticWeb calls
        // the trailing lambda to reload the page.
        StaticWeb.start(this, R.raw.pack, R.raw.ver, Config.static_zip_url, Config.static_ver_url, 300, null,this::goHome) {
            mWebView.reload()
        }
        // Runs on a plain thread so the update check does not block onCreate.
        Thread(Updator(this, Config.updateUrl, null, Updator.ask_for_download)).start() //自动更新
    }

}
