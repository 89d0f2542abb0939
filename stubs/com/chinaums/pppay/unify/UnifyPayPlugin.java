/*
 * Billing stand-in for ChinaUMS' UnifyPayPlugin (the SDK is not served): it takes no payment and
 * every request stays unpaid.
 */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "channel " + request.payChannel + ": unpaid (no payment service here)");
    }
}
