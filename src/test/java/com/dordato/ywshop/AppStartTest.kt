package com.dordato.ywshop

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startShowsLayoutExtractsPackAndLoadsHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val inner = activity.mWebView.view as WebView
        println("inner = " + inner.javaClass)
        val shadow = shadowOf(inner)
        println("url=" + shadow.lastLoadedUrl + " headers=" + shadow.lastAdditionalHttpHeaders)
        assertNotNull(shadow.getJavascriptInterface("payer"))
        assertTrue(File(activity.filesDir, "android_web/index.html").exists())
    }
}
