/*
 * Starts an Alipay payment on a background thread, because payV2 blocks. The SDK's result map is
 * handed to the page as a JSON object.
 */
package com.ld.android.common.alipay

import com.alipay.sdk.app.PayTask
import com.ld.android.common.LDWebViewActivity
import org.json.JSONObject
import kotlin.concurrent.thread

class AliPayUtils(val activity: LDWebViewActivity) {
    /**
     * 支付宝支付, PayTask.payV2会等待支付结果, 所以在子线程调用, 结果交给页面的payWithAliPay_callback
     */
    fun payV2(orderInfo: String) {
        thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            activity.runJs("payWithAliPay_callback(${JSONObject(result)})")
        }
    }
}
