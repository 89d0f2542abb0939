/*
 * Shows a web app in a full-screen WebView activity; subclasses supply the start URL, the WebView,
 * the splash layout and the toolbar. onCreate restores the saved cookie for the page's host, sets
 * up the WebView and a user agent that carries the app and resource versions, and registers a
 * receiver whose action string is loaded as the next page. Every load through webViewGoto sends
 * the previous page as Referer and then records the new URL. Page file inputs open a camera or
 * gallery flow that passes a URI or null back to the page. Cookies are written back to storage in
 * onPause.
 */
package com.ld.android.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.view.ViewCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast

import com.ld.android.common.utils.DownPicUtil
import com.ld.android.common.zxing.CaptureActivity
import com.soundcloud.android.crop.Crop
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

import java.io.File
import java.io.FileNotFoundException

import kotlin.concurrent.thread

import org.json.JSONObject

abstract class LDWebViewActivity: LDActivity() {

    abstract var baseUrl: String
    /**
     * Read in onCreate; it is replaced by the intent's "url" extra when that extra is present and
     * non-empty.
     */
    abstract var url: String
    abstract val mWebView: WebView
    abstract val splash: LinearLayout
    abstract val toolbar: Toolbar

    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls use this same instance.
     */
    var mPayResultReceiver: BroadcastReceiver? = null
    /**
     * Set only from the intent of a sub page; when false, configToolbar hides the action bar.
     */
    var showTitle: Boolean = false
    /**
     * Sent as the Referer header by the next webViewGoto; it is empty until the first load through
     * that method.
     */
    var lastUrl: String = ""
    var menuHelper: MenuHelper = MenuHelper(this)
    /**
     * True when the activity was opened with a non-empty "url" extra; such pages skip the
     * one-second splash delay.
     */
    var isSubPage = false

    override val file_provider:String
        get() {
            // Uses the last segment of the package name, e.g. "com.ld.android.app" gives
            // "app.fileprovider".
            return packageName.split(".").last() + ".fileprovider"
        }

    @SuppressLint("HandlerLeak")
    val downloadPictureHandler = Handler(Handler.Callback {
        val filePath = it.obj as String
        // Trailing empty segments are dropped, so "/x/pics/a.jpg" and "/x/pics/a.jpg/" both give
        // the name "a.jpg".
        val list = filePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val name = list[list.size - 1]
        try {
            // A missing file is only logged; the scan broadcast and the toast still run.
            MediaStore.Images.Media.insertImage(applicationContext.contentResolver, filePath, name, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        applicationContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
        Toast.makeText(this, "图片保存图库成功", Toast.LENGTH_LONG).show()
        false
    })

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the splash first appears without the
        // status bar; closeSplash clears the flag again.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val url = intent.getStringExtra("url")
        if (url != null && url.isNotEmpty()) {
            this.showTitle = this.intent.getBooleanExtra("showTitle", false)
            this.url = url
            isSubPage = true
            Log.i("js_api", "at new tab: " + this.url + ", show_title: " + showTitle)
        }

        val uri = Uri.parse(this.url)
        val cm = CookieManager.getInstance()

        val url_str = uri.scheme + "://" + uri.host
        ResourceManager(this).load_cookie(uri.host)?.let { cm.setCookie(url_str, it) }

        if(!isSubPage) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)

        }

        // closeSplash posts its work to the UI thread, so it can be called from this background
        // thread.
        thread {
            if (!isSubPage)
                Thread.sleep(1000)//延时1s
            closeSplash()
        }

        configToolbar()

        mPayResultReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The "action" extra is loaded as a URL through webViewGoto, so it gets the
                // current lastUrl as Referer. Missing extras fail the !! checks.
                if (intent.action == PAY_RESULT_ACTION) {
                    val bundle = intent.extras
                    val action = bundle!!.getString("action")
                    webViewGoto(action!!)
                }
            }
        }
        val filter = IntentFilter(PAY_RESULT_ACTION)
        // From API 33 a dynamic receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering PAY_RESULT_ACTION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPayResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mPayResultReceiver, filter)
        }

        val webSettings = mWebView.settings
        webSettings.domStorageEnabled = true    //DOM Storage
        webSettings.setAppCacheEnabled(false)
        webSettings.allowFileAccess = true       //启用file协议
        webSettings.setGeolocationEnabled(true)         //启用地理定位
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        //设置UA
        webSettings.userAgentString = "${webSettings.userAgentString};AndroidApp=${packageName};AppVer=${packageManager.getPackageInfo(packageName, 0).versionName};ResourceVer=${ResourceManager(this).local_ver?: StaticWeb.res_ver};"
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        //设置长按点击事件
        Log.i("WebView", "长按点击事件")
        // Shows the save dialog only for image hit types, but returns true in every case, so each
        // long press is consumed even when no dialog appears.
        mWebView.setOnLongClickListener {
            val hr = mWebView.getHitTestResult()
            if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE || hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Log.i("WebView", "弹出保存图片的对话框")
                val builder = AlertDialog.Builder(this@LDWebViewActivity)
                builder.setTitle("提示")
                builder.setMessage("保存图片到本地")
                builder.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->
                    DownPicUtil.downPic(hr.getExtra(), object : DownPicUtil.DownFinishListener {
                        override fun getDownPath(filePath: String) {
                            Toast.makeText(this@LDWebViewActivity, "下载完成", Toast.LENGTH_LONG).show()
                            val msg = Message.obtain()
                            msg.obj = filePath
                            // Hands the saved path to downloadPictureHandler, which performs the
                            // gallery insert on the main looper.
                            downloadPictureHandler.sendMessage(msg)
                        }
                    })
                })
                builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> })
                builder.create().show()
            }
            true
        }
        setAlert(mWebView)
    }

    fun closeSplash() {
        // Both flag clears and the visibility change touch views, so they run on the UI thread.
        runOnUiThread {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            splash.visibility = View.GONE
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
    /**
     * On API 21+ this lays content out under transparent status and navigation bars; on API 19–20
     * it only makes the status bar translucent. Afterward, the content's first child stops fitting
     * system windows.
     */
    open fun setFullScreenWithStatusBar(activity:Activity){
        // set the transparent color of the status bar, API 21 available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            val decorView: View = activity.window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            decorView.systemUiVisibility = option

            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = Color.TRANSPARENT
            activity.window.navigationBarColor = Color.TRANSPARENT

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val mContentView = findViewById<ViewGroup>(android.R.id.content)
            // Needs setContentView to have run with a ViewGroup root; otherwise getChildAt or the
            // cast fails.
            val mChildView = mContentView.getChildAt(0) as ViewGroup
            ViewCompat.setFitsSystemWindows(mChildView, false)
            mChildView.setClipToPadding(true)
        }
    }
    /**
     * Assigns the whole systemUiVisibility value, so flags set earlier, such as HIDE_NAVIGATION,
     * are dropped. dark=true asks for dark status-bar icons. Below API 23 nothing changes.
     */
    open fun setStatusBarMode(activity: Activity, dark:Boolean){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            if (dark)
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * Returns the height in dp, rounded. For example, 72 px at density 3.0 gives 24 + 0.5, which
     * truncates to 24. Without the system resource it returns 20.
     */
    open fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            (resources.getDimensionPixelSize(resourceId) / resources.displayMetrics.density + 0.5f).toInt()
        } else {
            20
        }
    }

    fun configToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setNavigationIcon(R.drawable.ic_revert)
        toolbar.setNavigationOnClickListener { v -> goBack() }
        // Depends on onCreate having already read showTitle from the intent before calling this.
        if (!this.showTitle) {
            supportActionBar!!.hide()
        }
    }

    fun goHome() {
        println("home url & referer: " + url)
        // lastUrl is set first, so the home load sends its own URL as Referer.
        lastUrl = url
        webViewGoto(url)
    }

    fun webViewGoto(url: String, headers: MutableMap<String, String>? = null) {
        // A map passed by the caller is changed in place, and any Referer it already holds is
        // overwritten.
        val headers_merge = headers ?: mutableMapOf()
        headers_merge["Referer"] = lastUrl
        mWebView.loadUrl(url, headers_merge)
        lastUrl = url
    }

    fun goBack() {
        finish()
    }

    /**
     * Callable from any thread; the script's return value is discarded.
     */
    fun runJs(code: String) {
        runOnUiThread {
            mWebView.evaluateJavascript(code, { ret -> })
        }
    }

    fun setAlert(webView: WebView) {
        webView.webChromeClient = object : WebChromeClient() {
            // Returning true tells the WebView the dialog is handled here. The page stays blocked
            // until result.confirm runs, and setCancelable(false) leaves OK as the only way out.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                AlertDialog.Builder(this@LDWebViewActivity)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
                        .setCancelable(false)
                        .create()
                        .show()
                return true
            }

            // OK resolves the page's confirm() to true through result.confirm, and Cancel resolves
            // it to false through result.cancel.
            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
                AlertDialog.Builder(this@LDWebViewActivity)
                        .setTitle("确认")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
                        .setNegativeButton(android.R.string.cancel) { dialog, which -> result.cancel() }
                        .create()
                        .show()
                return true
            }

            // fileChooserParams is ignored, so every file input gets the image picker. A null URI
            // becomes an empty array.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                selectImage(ValueCallback { uri ->
                    filePathCallback.onReceiveValue(if (uri!=null) arrayOf(uri) else arrayOf())
                })

                return true
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return menuHelper.createMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // MenuHelper gets the item first; only items it does not handle reach the default handler.
        return menuHelper.onMenu(item) || super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The page can block native back handling by returning the string "prevent", which
        // evaluateJavascript reports JSON-encoded as "\"prevent\"". Any other result goes back in
        // WebView history, or closes the activity when there is none.
        mWebView.evaluateJavascript("onBackPressed && onBackPressed()", ValueCallback { ret ->
            if (ret != "\"prevent\"") {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                } else {
                    super.onBackPressed()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate.
        unregisterReceiver(mPayResultReceiver)
        mWebView.removeAllViews()
        mWebView.destroy()
    }

    fun startScanningActivity() {
        val intent = Intent(this, CaptureActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        // JSONObject.quote turns the scan text into a JS string literal, e.g. a"b becomes "a\"b".
        // A null result is sent as the string "null".
        startActivityForResult(intent, "scan") { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                val bundle = data!!.extras
                val scanResult = bundle!!.getString("result")
                // the scanned text is passed as a quoted JS string literal
                mWebView.evaluateJavascript("scanQrCode_callback(" + JSONObject.quote(scanResult ?: "null") + ")", null)
            }
        }
    }


    /**
     * Cancelling the dialog delivers null. Item 0 opens the camera and item 1 opens the gallery.
     */
    fun selectImage(uploadMsg: ValueCallback<Uri>) {
        AlertDialog.Builder(this)
                .setOnCancelListener { uploadMsg.onReceiveValue(null) }
                .setItems(arrayOf("拍照", "相册")) { dialog, index ->
                    when (index) {
                        0 -> openCamera(uploadMsg)
                        1 -> chosePic(uploadMsg)
                    }
                }
                .show()
    }

    fun createTempImageFilePath(): String {
        // The file name is the current time in milliseconds, so two calls in the same millisecond
        // return the same path.
        return Environment.getExternalStorageDirectory().path + "/jmld_wmp/temp/" + System.currentTimeMillis().toString() + ".jpg"
    }

    fun compressPicture(path: String): File {
        val temp_path = createTempImageFilePath()
        // Called with the new temp path before FileUtils.compressFile writes the compressed copy
        // there.
        FileUtils.ensureDirectory(temp_path)
        return FileUtils.compressFile(path, temp_path)
    }

    private fun openCamera(uploadMsg: ValueCallback<Uri>) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val path = createTempImageFilePath()
        // The camera writes its full image to path through the URI from exposeFile. The capture
        // only starts after checkPermission grants CAMERA.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, exposeFile(FileUtils.ensureDirectory(path), takePictureIntent, false, true))

        checkPermission(Manifest.permission.CAMERA, "takePicture") {
            startActivityForResult(takePictureIntent, "REQ_CAMERA") { result, data ->
                if (result == Activity.RESULT_OK) {
                    // The original capture is added to the gallery, and the page gets a compressed
                    // copy in a new temp file.
                    addImageGallery(path)
                    uploadMsg.onReceiveValue(Uri.fromFile(compressPicture(path)))
                } else {
                    uploadMsg.onReceiveValue(null)
                }
            }
        }
    }

    fun addImageGallery(path: String) {
        val values = ContentValues()
        // Registers an existing file by its path in the DATA column with a JPEG MIME type.
        values.put(MediaStore.Images.Media.DATA, path)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    private fun chosePic(uploadMsg: ValueCallback<Uri>) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, "REQ_CHOOSE") { result, data ->
            if (data != null) {
                afterChosePic(data, uploadMsg)
            } else {
                uploadMsg.onReceiveValue(null)
            }
        }
    }

    private fun afterChosePic(returnIntent: Intent, uploadMsg: ValueCallback<Uri>) {
        val destination = File(createTempImageFilePath())
        val destUri = Uri.fromFile(destination)
        // Crops the picked image to a square and writes it to a new temp file, whose URI the page
        // gets on RESULT_OK.
        val cropIntent = Crop.of(returnIntent.data, destUri)
                .asSquare()
                .getIntent(this)
        startActivityForResult(cropIntent, "crop") { result, _ ->
            if (result == RESULT_OK) {
                uploadMsg.onReceiveValue(destUri)
            } else {
                uploadMsg.onReceiveValue(null)
            }
        }
    }

    fun saveCookie() {
        if(CookieManager.getInstance() != null) {
            val uri = Uri.parse(this.url)
            // Copies this page's cookies from the imported CookieManager into storage under the
            // host, then loads them into the platform android.webkit CookieManager for scheme plus
            // host.
            ResourceManager(this).save_cookie(uri.host, CookieManager.getInstance().getCookie(url))

            val cm = android.webkit.CookieManager.getInstance()
            val url_str = uri.scheme + "://" + uri.host
            ResourceManager(this).load_cookie(uri.host)?.let { cm.setCookie(url_str, it) }
        }
    }
    override fun onPause() {
        // Cookies are saved every time the activity pauses, before the superclass runs its own
        // pause handling.
        saveCookie()
        super.onPause()
    }
}
