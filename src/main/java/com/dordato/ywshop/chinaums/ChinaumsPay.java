/*
 * Lets uni-app JavaScript start a UnifyPayPlugin payment from an order string, and keeps the JS
 * callback in a static field.
 */
package com.dordato.ywshop.chinaums;

import android.util.Log;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ChinaumsPay extends UniModule {
    /**
     * Static, so all instances share it; each call overwrites it with the latest callback.
     */
    static UniJSCallback callback;
    @UniJSMethod(uiThread = true)
    public void payWithChinaumsAlipayMiniProgram(String orderInfo,UniJSCallback pluginCallback) {
        try{
            Log.i("ChinaumsPay","payWithChinaumsAlipayMiniProgram");
            UnifyPayRequest payRequest = new UnifyPayRequest();
            payRequest.payChannel = "04";
            payRequest.payData = orderInfo;
            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).sendPayRequest(payRequest);
            // Set only after sendPayRequest returns; if anything above throws, the earlier
            // callback stays.
            ChinaumsPay.callback = pluginCallback;
        }catch (Exception e){
            Log.i("ChinaumsPay","payWithChinaumsAlipayMiniProgram Exception");
            e.printStackTrace();
        }
    }
}
