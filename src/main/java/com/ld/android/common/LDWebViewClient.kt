package com.ld.android.common

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

open class LDWebViewClient(val main: LDWebViewActivity): WebViewClient() {
    private var progressDialog: CustomProgressDialog? = null

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        main.mWebView?.let {
            // Runs on every resource load, so pages reached later also get window.baseUrl,
            // window.appTop (the status bar height) and window.appBottom.
            it.evaluateJavascript("window.baseUrl='${main.baseUrl}';window.appTop='${main.getStatusBarHeight()}';window.appBottom=0;",null)
        }
    }

    var prevUrl: String? = ""

    override fun onPageStarted(webView: WebView, url: String, bitmap: Bitmap?) {
        super.onPageStarted(webView, url, bitmap)
        // No dialog is shown while the splash is visible, and any earlier dialog is dismissed
        // first so only one is held.
        if (main.splash.visibility == View.GONE) {
            this.progressDialog?.dismiss()
            progressDialog = CustomProgressDialog(main, R.style.progress_dialog)
            this.progressDialog?.show()
        }
    }

    override fun onPageFinished(webView: WebView, url: String) {
        super.onPageFinished(webView, url)
        this.progressDialog?.dismiss()
        if (main.showTitle) {
            main.toolbar.title = webView.title
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // parse url
        Log.v("urlLoading", url)
        if (url != null && parseScheme(url)) {
            try {
                Log.v("urlLoading", "start alipay")
                // Parses an intent: URI. Clearing component and selector leaves its action, data
                // and categories to pick the target, and a parse or launch failure is only logged.
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                main.startActivity(intent)
            } catch (e: Exception) {
                Log.e("urlloading", "err", e)
            }

        } else if (url != null && isTel(url)) {
            val dialIntent =
                Intent(Intent.ACTION_CALL, Uri.parse(
                    url
                )
                )
            // From M on, the call waits for CALL_PHONE through LDActivity's key-based request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                main.checkPermission(Manifest.permission.CALL_PHONE, "CALL_PHONE") { main.startActivity(dialIntent) }
            } else {
                main.startActivity(dialIntent)
            }

        } else if (url != null && url.startsWith("bdapp://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                main.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e("urlloading", "err", e)
            }
        } else if (url != null && !url.contains("networkerror", true)) {
            // A null URL or one containing networkerror in any case is dropped, and because the
            // method always returns true the WebView never loads a URL on its own.
            main.webViewGoto(url)
        }
        return true
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        val ret = WebApi.intercept_custom_data_js(main, request)
        return if (ret != null) ret else super.shouldInterceptRequest(view, request)
    }

    fun parseScheme(url: String): Boolean {
        val low = url.lowercase()
        return low.contains("platformapi/startapp") || url.startsWith("weixin://")
    }

    fun isTel(url: String): Boolean {
        val low = url.lowercase()
        return low.startsWith("tel:")
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Only host lookup, connect and timeout failures whose path ends in .html (any case) open
        // the error page, so a failed image or script leaves the page in place.
        if (listOf(ERROR_HOST_LOOKUP, ERROR_CONNECT, ERROR_TIMEOUT).contains(error?.errorCode) && request != null && request.url != null && request.url.path != null && request.url.path.endsWith(
                ".html",
                true
            )
        ) {
            main.webViewGoto("file:///android_asset/networkerror.html")
        }
    }

}
