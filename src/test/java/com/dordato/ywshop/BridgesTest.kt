/*
 * Robolectric tests of the bridge objects registered on MainActivity's web view. They cover tab
 * opening and tab results, custom data storage and its served script, activity actions, payment
 * and login SDK calls, JPush registration, UnifyPay success, WeChat callback activities and Flow's
 * step order. web and payer reach the shadow web view and its payer bridge. idle drains the main
 * looper so runOnUiThread work and callbacks run before the assertions.
 */
package com.dordato.ywshop

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import cn.jpush.android.api.JPushInterface
import com.dordato.chinaumsPay.UnifyPay
import com.dordato.jpush.Jpusher
import com.dordato.wxapi.Payer
import com.dordato.ywshop.wxapi.WXEntryActivity
import com.dordato.ywshop.wxapi.WXPayEntryActivity
import com.ld.android.common.Flow
import com.ld.android.common.zxing.CaptureActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BridgesTest {
    private fun web(activity: MainActivity) = shadowOf(activity.mWebView.view as WebView)
    private fun payer(activity: MainActivity) = web(activity).getJavascriptInterface("payer") as Payer
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun openNewTabOpensTheResolvedUrlAndHandsTheTabResultBack() {
        val activity = startMain()
        // The relative URL is resolved against the page URL, and the new tab is another
        // MainActivity.
        payer(activity).openNewTab("detail.html?id=3", "https://m.shop.example/html/list.html", true)
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainActivity::class.java.name, started.intent.component!!.className)
        assertEquals("https://m.shop.example/html/detail.html?id=3", started.intent.getStringExtra("url"))
        // The older Payer's processUrl resolves relative names against the page URL the same way
        // and returns absolute URLs unchanged.
        val older = com.dordato.ywshop.wxapi.Payer(activity)
        assertEquals("https://m.shop.example/html/detail.html", older.processUrl("detail.html", "https://m.shop.example/html/list.html"))
        assertEquals("https://pay.example/a", older.processUrl("https://pay.example/a", "http://m.shop.example/html/list.html"))
        assertTrue(started.intent.getBooleanExtra("showTitle", false))

        // The child tab is started from the captured intent and sets its result, which is then fed
        // back to the parent as the activity result.
        val sub = Robolectric.buildActivity(MainActivity::class.java, started.intent).setup().get()
        payer(sub).setTabResult("""{"id":3}""")
        shadowOf(activity).receiveResult(started.intent, shadowOf(sub).resultCode, shadowOf(sub).resultIntent)
        idle()
        // The data is passed as a quoted string, so its inner quotes are escaped inside the
        // callback argument.
        assertEquals("""openNewTab_callback("{\"id\":3}")""", web(activity).lastEvaluatedJavascript)
    }

    @Test
    fun customDataIsKeptAnsweredAndServedAsScript() {
        val activity = startMain()
        val view = activity.mWebView.view as WebView
        payer(activity).setCustomData("city", "杭州")
        payer(activity).getCustomData("city")
        idle()
        assertEquals("getCustomData_callback(\"杭州\")", web(activity).lastEvaluatedJavascript)

        // The request path ends with custom_data.js, so the web view client answers it with the
        // generated script.
        val script = web(activity).webViewClient.shouldInterceptRequest(view, request("/js/custom_data.js"))
        assertEquals("window.custom_data={\"city\":\"杭州\"};", script!!.data.reader().readText())

        // Setting null removes the key, so the next read answers null.
        payer(activity).setCustomData("city", null)
        payer(activity).getCustomData("city")
        idle()
        assertEquals("getCustomData_callback(null)", web(activity).lastEvaluatedJavascript)
    }

    @Test
    fun pageCallsActOnTheActivityAndAnswerThePage() {
        val activity = startMain()
        val payer = payer(activity)
        // A known ANDROID_ID lets getMobileIdentity's answer be compared exactly.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")

        payer.hostInfo()
        idle()
        assertEquals("""hostInfo_callback({"packageName":"com.dordato.ywshop","versionName":"1.0","versionCode":1})""",
            web(activity).lastEvaluatedJavascript)
        payer.getMobileIdentity()
        idle()
        assertEquals("getMobileIdentity_callback(\"a1b2c3\")", web(activity).lastEvaluatedJavascript)

        payer.closeSplash()
        payer.clearCache()
        // With back navigation allowed, the goBack call can be counted.
        web(activity).setCanGoBack(true)
        payer.backLastUrl()
        // Camera permission is granted so scanQrCode goes straight to CaptureActivity.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        payer.scanQrCode()
        idle()
        assertEquals(View.GONE, activity.splash.visibility)
        assertTrue(web(activity).wasClearCacheCalled())
        assertEquals(1, web(activity).goBackInvocations)
        assertEquals(CaptureActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // navback is expected to finish the activity here.
        payer.navback()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun payAndLoginRequestsReachTheSdksAndAlipayAnswersThePage() {
        val activity = startMain()
        val payer = payer(activity)
        // Counts the WeChat SDK's sendReq log lines to measure how many requests were sent.
        fun weChatSends() = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").count { it.msg.startsWith("sendReq") }

        payer.payWithWeChat("wx1", "1900000109", "wx2017033010242291fcfe0db70013231072", "Sign=WXPay", "n1", "1490840662", "sig")
        assertEquals(1, weChatSends())
        payer.loginWithWx()
        assertEquals(2, weChatSends())
        payer.payWithUnionWX("o1", "1") // without WeChat its API level is too low, so nothing is sent
        assertEquals(2, weChatSends())

        payer.payWithAliPay("app_id=1&biz_content={}")
        // Alipay answers from a background thread, so the test waits for the callback to appear.
        await { web(activity).lastEvaluatedJavascript.orEmpty().startsWith("payWithAliPay_callback(") }
        val answer = web(activity).lastEvaluatedJavascript.removePrefix("payWithAliPay_callback(").removeSuffix(")")
        // Only checks that the answer is a JSON object with resultStatus, not what its value is.
        assertTrue(JSONObject(answer).has("resultStatus"))
    }

    @Test
    fun startJPushPostsTheRegistrationAndCancelNotifyRemovesIt() {
        TestServer().use { server ->
            Config.backEndUrl = server.url("")
            val activity = startMain()
            val jpusher = web(activity).getJavascriptInterface("jpusher") as Jpusher

            jpusher.startJPush("u42")
            // Registration is posted asynchronously, so the test waits for the first request.
            await { server.requests.isNotEmpty() }
            val regId = JPushInterface.getRegistrationID(activity)
            assertTrue(regId.isNotEmpty())
            // The form body carries the user id and the registration id the SDK reports.
            assertEquals("POST /data/ps-common/update_user_regId application/x-www-form-urlencoded userId=u42&regId=$regId",
                server.requests.single())

            val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posts notification 7 so that cancelNotify has one to remove.
            notifications.notify(7, Notification.Builder(activity, "push").setSmallIcon(R.drawable.ic_revert).build())
            jpusher.cancelNotify(7)
            assertEquals(0, shadowOf(notifications).size())
        }
    }

    @Test
    fun unifyPaySuccessRunsTheBackEndAnswerInThePage() {
        TestServer().use { server ->
            Config.backEndUrl = server.url("")
            // The back end's response body is run as JavaScript in the page.
            server["/data/picaicenter/pay/alipayreturn"] = "paid()"
            val activity = startMain()

            UnifyPay.toSuccess(activity)

            await { web(activity).lastEvaluatedJavascript == "paid()" }
            assertTrue(server.requests.single().startsWith("POST /data/picaicenter/pay/alipayreturn"))
        }
    }

    @Test
    fun weChatFindsItsCallbackActivitiesByName() {
        val activity = startMain()
        for (name in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            // Both callback activities must be exported and must finish right after creation.
            assertTrue(activity.packageManager.getActivityInfo(ComponentName(activity, name), 0).exported)
            assertTrue(Robolectric.buildActivity(name).setup().get().isFinishing)
        }
    }

    @Test
    fun flowRunsItsStepsInOrderAndStopsAtTheEnd() {
        val seen = mutableListOf<Int>()
        // The first step adds 1 and advances the flow itself. The second adds 2 without advancing,
        // so the later run_next_step call finds no step left and changes nothing.
        val flow = Flow(seen, listOf({ f: Flow<MutableList<Int>> -> f.t.add(1); f.run_next_step() }, { f -> f.t.add(2) }))
        flow.run_next_step()
        flow.run_next_step()
        assertEquals(listOf(1, 2), seen)
    }
}
