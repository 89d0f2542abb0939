/*
 * Checks ChinaumsPay's shared static callback. A request sent from a module that has a
 * UniSDKInstance stores its callback. A second module without an instance fails, and the earlier
 * callback stays in place.
 */
package com.dordato.ywshop.chinaums

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChinaumsPayTest {
    @Test
    fun sentRequestKeepsItsCallbackAndAFailedOneLeavesTheEarlierCallback() {
        val sent = object : UniJSCallback {}
        val module = ChinaumsPay()
        module.mUniSDKInstance = UniSDKInstance(RuntimeEnvironment.getApplication())
        module.payWithChinaumsAlipayMiniProgram("order", sent)
        assertSame(sent, ChinaumsPay.callback)

        ChinaumsPay().payWithChinaumsAlipayMiniProgram("order", object : UniJSCallback {})
        assertSame(sent, ChinaumsPay.callback)
    }
}
