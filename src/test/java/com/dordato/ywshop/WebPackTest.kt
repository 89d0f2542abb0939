/*
 * Robolectric tests of the bundled web pack and its hot update. Page requests go through the main
 * client's shouldInterceptRequest, which should serve pack files with type, length and byte
 * ranges, return 404 for missing or escaping paths, and pass other paths through as null. The
 * update tests start StaticWeb against a local TestServer that serves a version file and a zip. A
 * newer version shows a 资源更新 dialog: accepting extracts the zip into filesDir and reloads the
 * page, while a refusal, a missing zip or an unreachable server leaves the installed version at
 * "1". Each round is awaited until StaticWeb.flag drops, so the next round starts only after the
 * previous one has ended.
 */
package com.dordato.ywshop

import android.app.AlertDialog
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.ld.android.common.StaticWeb
import com.ld.android.common.UpdateProgress
import com.ld.android.common.get_mime_type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class WebPackTest {
    /**
     * A GET for the path on the site host; a null result means the request is not answered from
     * the pack.
     */
    private fun get(activity: MainActivity, path: String, headers: Map<String, String> = emptyMap()): WebResourceResponse? {
        return shadowOf(inner(activity)).webViewClient.shouldInterceptRequest(inner(activity), request(path, headers))
    }

    @Test
    fun packFilesAreServedWithTypeLengthAndRange() {
        val activity = startMain()

        val script = get(activity, "/scripts/app.js")!!
        assertEquals("application/javascript", script.mimeType)
        // "window.appReady = true;\n" is 24 bytes. "bytes=7-" starts at offset 7, and "bytes=7-10"
        // covers 4 bytes inclusive, giving 206 with the range "7-10/24".
        assertEquals("24", script.responseHeaders["content-length"])
        assertEquals("window.appReady = true;\n", script.data.reader().readText())
        assertEquals("appReady = true;\n", get(activity, "/scripts/app.js", mapOf("range" to "bytes=7-"))!!.data.reader().readText())
        val part = get(activity, "/scripts/app.js", mapOf("range" to "bytes=7-10"))!!
        assertEquals(206, part.statusCode)
        assertEquals(mapOf("content-length" to "4", "content-range" to "bytes 7-10/24"), part.responseHeaders)
        assertEquals("appR", part.data.reader().readText())
        assertEquals("text/html", get(activity, "/index.html")!!.mimeType)
        // An unknown extension falls back to a generic binary type.
        assertEquals("application/octet-stream", get_mime_type("bin"))
        assertNull(get(activity, "/api/list"))
    }

    @Test
    fun missingFoldersAndEscapingPathsAre404() {
        val activity = startMain()

        assertEquals(404, get(activity, "/scripts/missing.js")!!.statusCode)
        // A folder is 404 like a missing file. So is a path that climbs out of the pack, even
        // though the version file exists in filesDir.
        assertEquals(404, get(activity, "/scripts")!!.statusCode)
        assertEquals(404, get(activity, "/scripts/../../android_web_version.txt")!!.statusCode)
    }

    /** Starts MainActivity and, once its own first check round sleeps, a hot update from the local server. */
    private fun startUpdates(server: TestServer, zipUrl: String = server.url("/pack.zip"), listener: UpdateProgress? = null): MainActivity {
        // Takes a snapshot of the threads, then waits for a new thread inside set_interval whose
        // top frame is sleep. Only then has the activity's own first check round finished, so it
        // cannot race the round started below.
        val before = Thread.getAllStackTraces().keys
        val activity = startMain()
        await {
            Thread.getAllStackTraces().any { (thread, stack) ->
                thread !in before && stack.any { "set_interval" in it.methodName } && stack.firstOrNull()?.methodName == "sleep"
            }
        }
        // The last lambda reloads the page after a successful update, which the accept test
        // counts.
        StaticWeb.start(activity, R.raw.pack, R.raw.ver, zipUrl, server.url("/ver.txt"), 3600, listener, activity::goHome) {
            activity.mWebView.reload()
        }
        return activity
    }

    /** Offers pack 5 and returns once «资源更新» asks for it. */
    private fun askForPack5(server: TestServer): MainActivity {
        server["/ver.txt"] = "5\n"
        server["/pack.zip"] = zip("index.html" to "<html>v5</html>")
        val activity = startUpdates(server)
        await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("资源更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        return activity
    }

    @Test
    fun newerPackIsAskedForThenExtractedAndThePageReloaded() {
        TestServer().use { server ->
            val activity = askForPack5(server)
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

            await { shadowOf(activity.mWebView.view as WebView).reloadInvocations == 1 }
            assertEquals("<html>v5</html>", File(activity.filesDir, "android_web/index.html").readText())
            assertEquals("5", File(activity.filesDir, "android_web_version.txt").readText())
        }
    }

    @Test
    fun refusedMissingOrUnreachablePacksChangeNothingAndLaterChecksStillRun() {
        TestServer().use { server ->
            val activity = askForPack5(server)
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            // A refused update must end its round, which is seen here as the flag dropping.
            await { !StaticWeb.flag }

            val errors = CopyOnWriteArrayList<Exception>()
            val listener = object : UpdateProgress {
                override fun on_start() {}
                override fun on_progress(progress: Double) {}
                override fun on_finish() {}
                override fun on_error(e: Exception) { errors.add(e) }
            }
            // A server closed at once yields a URL on a port where nothing listens.
            val unreachable = TestServer().apply { close() }.url("/pack.zip")
            for ((round, zipUrl) in listOf(server.url("/missing.zip"), unreachable).withIndex()) {
                startUpdates(server, zipUrl, listener)
                // Each round, with a missing zip and then an unreachable one, must report one more
                // error to the listener and end.
                await { errors.size == round + 1 && !StaticWeb.flag }
            }
            assertEquals("1", File(activity.filesDir, "android_web_version.txt").readText())
            assertTrue(File(activity.filesDir, "android_web/index.html").exists())
        }
    }

    @Test
    fun sameVersionChangesNothing() {
        TestServer().use { server ->
            server["/ver.txt"] = "1"
            val activity = startUpdates(server)
            await { server.requests.isNotEmpty() && !StaticWeb.flag }

            // With the same version, only the version file is fetched: method, path, no
            // Content-Type and an empty body, in TestServer's record format.
            assertEquals(listOf("GET /ver.txt null "), server.requests)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals("1", File(activity.filesDir, "android_web_version.txt").readText())
        }
    }
}
