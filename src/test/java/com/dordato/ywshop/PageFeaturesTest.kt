/*
 * Robolectric tests that drive MainActivity's web page features through the shadow of its inner
 * WebView. They cover saving a long-pressed image, the file chooser's gallery, crop and camera
 * paths, a QR scan handed back to the page, JS alert and confirm dialogs, link and error handling,
 * the loading dialog and title, the pay-result broadcast, cookie restore, the back key and the
 * options menu. Most tests start the activity with startMain, call a client callback or listener
 * directly, run the main looper with await or idle, and then read what the shadow recorded: the
 * last loaded URL, the evaluated script or the latest dialog. A dialog must be read right after
 * the call that shows it, because each later dialog replaces it as the latest one.
 */
package com.dordato.ywshop

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordato.wxapi.Payer
import com.dordato.ywshop.view.CustomProgressDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ld.android.common.LDWebViewActivity
import com.ld.android.common.LDWebViewClient
import com.ld.android.common.PAY_RESULT_ACTION
import com.ld.android.common.zxing.CaptureActivity
import com.soundcloud.android.crop.CropImageActivity
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PageFeaturesTest {
    /**
     * The shadow of the android WebView inside the X5 wrapper; it records loads, script calls and
     * the installed WebViewClient.
     */
    private fun web(activity: MainActivity) = shadowOf(inner(activity))
    /**
     * The condition is already true, so this runs the main looper once and returns.
     */
    private fun idle() = await { true }
    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG bytes, for example an 8×8 image to
     * serve or a 3000×40 picture for the compression check.
     */
    private fun png(width: Int, height: Int): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    @Test
    fun longPressOnAnImageSavesItToTheGallery() {
        TestServer().use { server ->
            val image = png(8, 8)
            server["/img/cat.png"] = image
            val activity = startMain()
            // Makes the next long press report an image element whose source is the server's URL.
            web(activity).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.url("/img/cat.png")))

            // Calls the long-click listener directly; it should first ask with a confirm dialog.
            shadowOf(inner(activity)).onLongClickListener.onLongClick(inner(activity))
            assertEquals("保存图片到本地", shadowOf(latestDialog()).message)
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

            // The download finishes on another thread, so the looper is run until the success
            // toast appears.
            await { ShadowToast.showedToast("图片保存图库成功") }
            // The saved file takes the URL's last path segment as its name and goes into the
            // public Pictures folder; its bytes must match the served ones exactly.
            val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png")
            assertArrayEquals(image, saved.readBytes())
            // A media-scanner broadcast is expected so the new file can show up in the gallery.
            assertTrue(shadowOf(activity.application).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE })
        }
    }

    /**
     * Opens the chooser for a single image file, then cancels the choice dialog when item is null
     * or clicks that item (0 camera, 1 gallery). It returns a lambda rather than a value because
     * the callback may only fire after later activity results; null from it means the callback has
     * not been called yet.
     */
    private fun chooseFile(activity: MainActivity, item: Int?): () -> Array<Uri>? {
        var chosen: Array<Uri>? = null
        activity.mWebView.webChromeClient.onShowFileChooser(activity.mWebView, ValueCallback { chosen = it },
            object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf("image/*")
                override fun isCaptureEnabled() = false
                override fun getTitle() = null
                override fun getFilenameHint() = null
                override fun createIntent() = null
            })
        if (item == null) latestDialog().cancel() else shadowOf(latestDialog()).clickOnItem(item)
        idle()
        return { chosen }
    }

    @Test
    fun fileChooserCropsAGalleryPictureOrAnswersEmptyOnCancel() {
        val activity = startMain()
        // Cancelling answers the page with an empty array, not null; the !! would throw on null.
        assertEquals(0, chooseFile(activity, null)()!!.size)

        val chosen = chooseFile(activity, 1)
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // A gallery result is not handed to the page; it first starts the crop activity.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/1")))
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null)
        // After the crop, the page gets exactly one URI, the crop's EXTRA_OUTPUT.
        assertArrayEquals(arrayOf(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)), chosen())
    }

    @Test
    fun cameraCapturesIntoAProviderFileAnswersEmptyOnCancelAndPicturesAreCompressed() {
        val activity = startMain()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val chosen = chooseFile(activity, 0)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture target is a FileProvider URI under this authority rather than a file URI.
        assertEquals("ywshop.fileprovider", output.authority)
        // A cancelled capture also answers the page with an empty array.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, chosen()!!.size)
        // Maps the provider path back to a file by removing the "/external" root segment, then
        // writes a 3000×40 PNG there as if the camera had taken it.
        val picture = File(Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/external"))
        picture.writeBytes(png(3000, 40))

        // inJustDecodeBounds reads only the header, so the result's type and size are checked
        // without decoding pixels: the 3000-pixel-wide PNG must come back as a JPEG at most 1280
        // wide.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(activity.compressPicture(picture.path).path, bounds)
        assertEquals("image/jpeg", bounds.outMimeType)
        assertTrue(bounds.outWidth in 1..1280)
    }

    @Test
    fun scannerDecodesAQrCodeFromACameraFrameForThePage() {
        val activity = startMain()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        (web(activity).getJavascriptInterface("payer") as Payer).scanQrCode()
        val started = shadowOf(activity).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, started.intent).setup().get()
        // Reflection reads the scanner's private camera field, to get its preview size and to feed
        // it a frame.
        val camera = CaptureActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scanner) as Camera
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode("YW-ITEM-42", BarcodeFormat.QR_CODE, size.width, size.height)
        // A YUV 4:2:0 frame: a luminance plane of width×height bytes followed by half as many
        // chroma bytes set to a neutral 128; at 640×480 that is 307200 + 153600 = 460800 bytes.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        // The QR code is encoded at the preview size, so each module maps to one pixel: 0 for dark
        // and -1 (0xFF) for light.
        for (y in 0 until size.height) for (x in 0 until size.width) frame[y * size.width + x] = if (code[x, y]) 0 else -1

        shadowOf(camera).invokePreviewCallback(frame)

        assertTrue(scanner.isFinishing)
        // The scanner's result is passed back to the main activity for the original request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        // The decoded text reaches the page as a quoted string argument to scanQrCode_callback.
        assertEquals("scanQrCode_callback(\"YW-ITEM-42\")", web(activity).lastEvaluatedJavascript)
    }

    @Test
    fun jsAlertAndConfirmShowDialogsThatAnswerThePage() {
        val activity = startMain()
        val answers = mutableListOf<String>()
        // A JsResult that records each answer in order, so the test can tell confirm from cancel.
        val result = object : JsResult {
            override fun confirm() { answers.add("confirm") }
            override fun cancel() { answers.add("cancel") }
        }
        val chrome = activity.mWebView.webChromeClient
        chrome.onJsAlert(activity.mWebView, "", "已下单", result)
        assertEquals("提示", shadowOf(latestDialog()).title)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The alert is titled 提示 and its positive button confirms; the confirm dialog is titled 确认
        // and its negative button cancels.
        chrome.onJsConfirm(activity.mWebView, "", "删除吗", result)
        assertEquals("确认", shadowOf(latestDialog()).title)
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("confirm", "cancel"), answers)
    }

    @Test
    fun mainClientCallsPhonesAndLoadsOtherPages() {
        val activity = startMain()
        val client = web(activity).webViewClient
        // Without CALL_PHONE, a tel: link only requests the permission and starts nothing.
        client.shouldOverrideUrlLoading(inner(activity), "tel:13800000000")
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        client.shouldOverrideUrlLoading(inner(activity), "tel:13800000000")
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13800000000", call.dataString)
        client.shouldOverrideUrlLoading(inner(activity), "tel://13800000000")
        assertEquals("tel:13800000000", shadowOf(activity).nextStartedActivity.dataString)

        // Web links are handled by the client itself and loaded in the same view, so it returns
        // true.
        assertTrue(client.shouldOverrideUrlLoading(inner(activity), "https://m.shop.example/html/cart.html"))
        assertEquals("https://m.shop.example/html/cart.html", web(activity).lastLoadedUrl)
    }

    @Test
    fun commonClientOpensAppLinksAndLoadsPages() {
        val activity = startMain()
        val client = LDWebViewClient(activity)
        // App-scheme links are started as activities, with the link unchanged as the intent data.
        for (link in listOf("weixin://wap/pay?prepay=1", "alipays://platformapi/startapp?appId=20000067", "bdapp://map/show")) {
            assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, link))
            assertEquals(link, shadowOf(activity).nextStartedActivity.dataString)
        }
        // A colon later in a web URL does not make it an app link; the page is still loaded in the
        // view.
        client.shouldOverrideUrlLoading(activity.mWebView, "https://m.shop.example/html/a.html?q=hotel:1")
        assertEquals("https://m.shop.example/html/a.html?q=hotel:1", web(activity).lastLoadedUrl)

        // From here on, Robolectric throws when no activity resolves the intent; the client must
        // still report the link handled.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, "bdapp://map/show"))
    }

    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "failed"
    }

    @Test
    fun failedPageLoadShowsTheErrorPage() {
        val activity = startMain()
        val client = web(activity).webViewClient
        val home = web(activity).lastLoadedUrl
        // A -1 on a page and a -2 on a script leave the current page in place; only the -6 on a
        // page loads the error page asset.
        client.onReceivedError(inner(activity), request("/html/a.html"), error(-1))
        client.onReceivedError(inner(activity), request("/scripts/app.js"), error(-2))
        assertEquals(home, web(activity).lastLoadedUrl)

        client.onReceivedError(inner(activity), request("/html/a.html"), error(-6))
        assertEquals("file:///android_asset/networkerror.html", web(activity).lastLoadedUrl)
    }

    @Test
    fun subPageShowsOneProgressDialogWhileLoadingThenItsTitle() {
        val url = "https://m.shop.example/html/detail.html"
        // The url and showTitle extras open the activity as a sub-page with a visible title bar.
        val intent = Intent().putExtra("url", url).putExtra("showTitle", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        await { activity.splash.visibility == View.GONE }
        val client = web(activity).webViewClient

        // onPageStarted is called twice for one load, as happens on a redirect; the first dialog
        // is kept so the test can check that it is closed too.
        client.onPageStarted(inner(activity), url, null)
        val redirected = ShadowDialog.getLatestDialog()
        client.onPageStarted(inner(activity), url, null)
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        client.onPageFinished(inner(activity), url)
        // After onPageFinished, neither dialog may still be showing.
        assertFalse(progress.isShowing || redirected.isShowing)
        // Both progress dialog classes show the same loading text.
        for (dialog in listOf(CustomProgressDialog(activity), com.ld.android.common.CustomProgressDialog(activity)))
            assertEquals("卖力加载中", dialog.findViewById<TextView>(R.id.id_tv_loadingmsg).text)
        assertEquals(url, activity.toolbar.title)
        assertTrue(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun payResultBroadcastSendsTheWebViewToItsUrl() {
        val activity = startMain()
        // The "action" extra carries the URL to load; setPackage keeps the broadcast within the
        // app.
        activity.sendBroadcast(Intent(PAY_RESULT_ACTION).setPackage(activity.packageName).putExtra("action", "https://m.shop.example/html/paid.html"))
        idle()
        assertEquals("https://m.shop.example/html/paid.html", web(activity).lastLoadedUrl)
    }

    @Test
    fun cookiesSavedOnPauseAreRestoredOnTheNextStart() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        CookieManager.getInstance().setCookie("https://m.shop.example", "token=abc")
        // Pausing must store the cookie outside the android cookie store, which is cleared next,
        // so that the new start can restore it.
        controller.pause().stop().destroy()
        android.webkit.CookieManager.getInstance().removeAllCookies(null)

        startMain()

        assertEquals("token=abc", CookieManager.getInstance().getCookie("https://m.shop.example"))
    }

    @Test
    fun backKeyAsksThePageThenHistoryThenCloses() {
        val activity = startMain()
        val web = web(activity)
        web.setCanGoBack(true)
        // Back first asks the page by script; a "null" reply with history available goes back
        // once.
        activity.onBackPressed()
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertEquals(1, web.goBackInvocations)

        web.setCanGoBack(false)
        // With no history, a "null" reply leads to a second script. Its reply "prevent" keeps the
        // activity open, while "null" to both closes it.
        activity.onBackPressed()
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"prevent\"")
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertTrue(activity.isFinishing)
    }

    /**
     * The smallest LDWebViewActivity subclass, used to check that menu methods become options-menu
     * items.
     */
    class MenuActivity : LDWebViewActivity() {
        override val mWebView: com.tencent.smtt.sdk.WebView by lazy { findViewById(R.id.wv_main) }
        override var url = Config.homeUrl
        override var baseUrl = Config.backEndUrl
        override val splash: LinearLayout get() = findViewById(R.id.ll)
        override val toolbar: Toolbar get() = findViewById(R.id.activity_main_toolbar)
        var cleared = false

        /**
         * Expected to appear as item "Clear" in the first submenu; selecting that item calls it.
         */
        fun menu_Tools_Clear() {
            cleared = true
        }
    }

    @Test
    fun optionsMenuIsBuiltFromMenuMethods() {
        val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val menu = RoboMenu(activity)
        assertTrue(activity.onCreateOptionsMenu(menu))
        val item = menu.getItem(0).subMenu!!.getItem(0)
        assertEquals("Clear", item.title)
        assertTrue(activity.onOptionsItemSelected(item))
        assertTrue(activity.cleared)
    }
}
