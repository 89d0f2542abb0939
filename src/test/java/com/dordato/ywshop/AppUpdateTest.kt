/*
 * Robolectric tests of the update workflow against a local TestServer. The flow checks a version
 * JSON, asks the user, downloads the package into the app's external files folder and launches the
 * installer, including the detour through the unknown-sources setting. Further tests cover the
 * older Updator's save location, the up-to-date and failure messages, and Http's JSON posting.
 * messages collects every message Updator reports, and reset clears static state before each test.
 */
package com.dordato.ywshop

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import com.ld.android.common.Http
import com.ld.android.common.Updator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    /**
     * A 40000-byte package whose bytes cycle through every byte value, so a truncated or reordered
     * download fails the byte comparison.
     */
    private val apk = ByteArray(40000) { it.toByte() }
    /**
     * A thread-safe list, because Updator reports from its own thread while the test thread reads.
     */
    private val messages = CopyOnWriteArrayList<String>()

    @Before
    fun reset() {
        // Clears a static URL that another test may have set.
        Updator.global_update_url = null
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    private fun check(activity: MainActivity, url: String) {
        // Runs the Updator on a new thread with ask_for_download, so the test thread stays free to
        // await the dialog.
        Thread(Updator(activity, url, { msg, _ -> messages.add(msg) }, Updator.ask_for_download)).start()
    }

    private fun askAndDownload(activity: MainActivity, server: TestServer) {
        // Version 2 is newer than the installed 1, so the check asks the user, and desc becomes
        // the dialog message.
        server["/app.json"] = """{"version": 2, "url": "${server.url("/app.apk")}", "desc": "新版本"}"""
        server["/app.apk"] = apk
        // Storage write is granted before the check starts.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        check(activity, server.url("/app.json"))
        await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Confirming the dialog starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun assertInstallIntent(activity: MainActivity, intent: Intent) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The installer receives a content URI from the ywshop.fileprovider authority rather than
        // a file path.
        assertEquals("ywshop.fileprovider", intent.data!!.authority)
        // single requires exactly one saved .apk in the external files folder.
        val saved = activity.getExternalFilesDir(null)!!.listFiles()!!.single { it.name.endsWith(".apk") }
        assertArrayEquals(apk, saved.readBytes())
    }

    @Test
    fun newerVersionIsAskedDownloadedAndInstalled() {
        TestServer().use { server ->
            val activity = startMain()
            // Install permission is already granted, so the installer starts directly.
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)

            askAndDownload(activity, server)

            await { shadowOf(activity).peekNextStartedActivity() != null }
            assertTrue(ShadowToast.showedToast("已开始下载新版安装包"))
            assertInstallIntent(activity, shadowOf(activity).nextStartedActivity)
            assertTrue(messages.contains("有新版本"))
        }
    }

    @Test
    fun installWaitsForTheUnknownSourcesSetting() {
        TestServer().use { server ->
            val activity = startMain()
            // Without install permission, the flow opens the unknown-sources settings screen for a
            // result. It installs once that screen returns and permission is granted, even though
            // the result is cancelled.
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)

            askAndDownload(activity, server)

            await { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val setting = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.intent.action)
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
            shadowOf(activity).receiveResult(setting.intent, Activity.RESULT_CANCELED, null)
            assertInstallIntent(activity, shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun olderUpdatorSavesThePackageInTheAppsOwnFolder() {
        TestServer().use { server ->
            server["/app.apk"] = apk
            val activity = startMain()
            // The older Updator in the app package is called directly, and its download must land
            // in getExternalFilesDir.
            val file = com.dordato.ywshop.Updator.getFileFromServer(server.url("/app.apk"), ProgressDialog(activity))!!
            assertEquals(activity.getExternalFilesDir(null), file.parentFile)
            assertArrayEquals(apk, file.readBytes())
        }
    }

    @Test
    fun checkReportsUpToDateNoServerAndNoUpdateYet() {
        TestServer().use { server ->
            Updator.manual_update(Robolectric.buildActivity(MainActivity::class.java).get()) { msg, _ -> messages.add(msg) }
            assertEquals(listOf("无可用更新"), messages)
            val activity = startMain()

            // Version 1 equals the installed version, so the check reports it is up to date.
            server["/app.json"] = """{"version": 1, "url": "x", "desc": ""}"""
            check(activity, server.url("/app.json"))
            await { messages.contains("当前版本已是最新版本") }
            // A path the server does not serve yields the network failure message.
            check(activity, server.url("/none.json"))
            await { messages.contains("更新失败, 请检查网络连接") }
        }
    }

    @Test
    fun httpPostsJsonAndParsesAnswers() {
        TestServer().use { server ->
            server["/obj"] = """{"ok": true}"""
            server["/arr"] = "[1, 2]"

            // A map body is sent as JSON with application/json. A string body is sent as it is,
            // with the Content-Type given.
            assertTrue(Http().post(server.url("/obj"), mapOf("a" to 1)).asJSONObject()["ok"].asBoolean)
            assertEquals(2, Http().post(server.url("/arr"), "k=v", mapOf("Content-Type" to "text/plain")).asJSONArray().size())
            // server.requests records the method, path, content type and body of each request.
            assertEquals(listOf("POST /obj application/json {\"a\":1}", "POST /arr text/plain k=v"), server.requests)
        }
    }
}
