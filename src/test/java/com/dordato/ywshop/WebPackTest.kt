package com.dordato.ywshop

import android.app.AlertDialog
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.ld.android.common.StaticWeb
import com.ld.android.common.get_mime_type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebPackTest {
    private fun get(activity: MainActivity, path: String, headers: Map<String, String> = emptyMap()): WebResourceResponse? {
        return shadowOf(inner(activity)).webViewClient.shouldInterceptRequest(inner(activity), request(path, headers))
    }

    @Test
    fun packFilesAreServedWithTypeLengthAndRange() {
        val activity = startMain()

        val script = get(activity, "/scripts/app.js")!!
        assertEquals("application/javascript", script.mimeType)
        assertEquals("24", script.responseHeaders["content-length"])
        assertEquals("window.appReady = true;\n", script.data.reader().readText())
        assertEquals("appReady = true;\n", get(activity, "/scripts/app.js", mapOf("range" to "bytes=7-"))!!.data.reader().readText())
        assertEquals("text/html", get(activity, "/index.html")!!.mimeType)
        assertEquals("application/octet-stream", get_mime_type("bin"))
        assertNull(get(activity, "/api/list"))
    }

    @Test
    fun missingFoldersAndEscapingPathsAre404() {
        val activity = startMain()

        assertEquals(404, get(activity, "/scripts/missing.js")!!.statusCode)
        assertEquals(404, get(activity, "/scripts")!!.statusCode)
        assertEquals(404, get(activity, "/scripts/../../android_web_version.txt")!!.statusCode)
    }

    /** Starts MainActivity and, once its own first check round sleeps, a hot update from the local server. */
    private fun startUpdates(server: TestServer): MainActivity {
        val before = Thread.getAllStackTraces().keys
        val activity = startMain()
        await {
            Thread.getAllStackTraces().any { (thread, stack) ->
                thread !in before && stack.any { "set_interval" in it.methodName } && stack.firstOrNull()?.methodName == "sleep"
            }
        }
        StaticWeb.start(activity, R.raw.pack, R.raw.ver, server.url("/pack.zip"), server.url("/ver.txt"), 3600, null, activity::goHome) {
            activity.mWebView.reload()
        }
        return activity
    }

    @Test
    fun newerPackIsAskedForThenExtractedAndThePageReloaded() {
        TestServer().use { server ->
            server["/ver.txt"] = "5\n"
            server["/pack.zip"] = zip("index.html" to "<html>v5</html>")
            val activity = startUpdates(server)
            await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("资源更新", shadowOf(dialog).title)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

            await { shadowOf(activity.mWebView.view as WebView).reloadInvocations == 1 }
            assertEquals("<html>v5</html>", File(activity.filesDir, "android_web/index.html").readText())
            assertEquals("5", File(activity.filesDir, "android_web_version.txt").readText())
        }
    }

    @Test
    fun sameVersionChangesNothing() {
        TestServer().use { server ->
            server["/ver.txt"] = "1"
            val activity = startUpdates(server)
            await { server.requests.isNotEmpty() && !StaticWeb.flag }

            assertEquals(listOf("GET /ver.txt null "), server.requests)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals("1", File(activity.filesDir, "android_web_version.txt").readText())
        }
    }
}
