/*
 * Lazily creates a single WeChat API handle shared across the process and registers it with
 * Config.appId before any caller gets it.
 */
package com.dordato.ywshop.wxapi

import android.content.Context
import com.dordato.ywshop.Config
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object IWXAPICreator {
    @Volatile private var mApi: IWXAPI? = null

    fun getInstance(context: Context): IWXAPI {
        // Double-checked locking on the volatile field lets concurrent first callers create and
        // register the handle only once.
        if (mApi == null) {
            synchronized(IWXAPICreator::class.java) {
                if (mApi == null) {
                    // The application context is used so the cached handle does not keep the
                    // calling activity alive.
                    mApi = WXAPIFactory.createWXAPI(context.applicationContext, null)
                    mApi!!.registerApp(Config.appId)
                }
            }
        }
        return mApi!!
    }
}
