/*
 * Robolectric tests of first launch. The bundled web pack is extracted to android_web under files
 * and its version recorded. The home page is loaded with a t query parameter and itself as
 * Referer, bridges are registered, and the user agent is tagged with the package, app version and
 * resource version. A recorded version newer than the bundled pack stops extraction, and the user
 * agent then reports the recorded version.
 */
package com.dordato.ywshop

import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startExtractsThePackLoadsHomeRegistersBridgesAndClosesTheSplash() {
        val activity = startMain()
        val web = shadowOf(activity.mWebView.view as WebView)

        assertNotNull(activity.findViewById<View>(R.id.activity_main_toolbar))
        assertEquals(View.VISIBLE, activity.splash.visibility)
        assertTrue(File(activity.filesDir, "android_web/index.html").readText().contains("<html>"))
        assertTrue(File(activity.filesDir, "android_web/scripts/app.js").exists())
        assertEquals("1", File(activity.filesDir, "android_web_version.txt").readText())
        // The loaded URL carries a t parameter after the home URL, and the same URL is sent as its
        // Referer header.
        assertTrue(web.lastLoadedUrl.startsWith(Config.homeUrl + "?t="))
        assertEquals(web.lastLoadedUrl, web.lastAdditionalHttpHeaders["Referer"])
        listOf("jpusher", "payer", "amap_loc").forEach { assertNotNull(it, web.getJavascriptInterface(it)) }
        assertTrue(activity.mWebView.settings.userAgentString.endsWith(";AndroidApp=com.dordato.ywshop;AppVer=1.0;ResourceVer=1;"))

        // The splash is visible at start and is expected to hide without any page call.
        await { activity.splash.visibility == View.GONE }
    }

    @Test
    fun packIsNotExtractedOverANewerRecordedVersion() {
        val files = RuntimeEnvironment.getApplication().filesDir
        // Version 7 is recorded before launch. It is newer than the bundled version 1 that the
        // first test expects.
        File(files, "android_web_version.txt").writeText("7")

        val activity = startMain()

        assertFalse(File(activity.filesDir, "android_web/index.html").exists())
        assertTrue(activity.mWebView.settings.userAgentString.endsWith("ResourceVer=7;"))
    }
}
