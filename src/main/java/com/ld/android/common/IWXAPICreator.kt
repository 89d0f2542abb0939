/*
 * Lazily creates one process-wide WeChat IWXAPI using double-checked locking on the volatile
 * field, and registers the appid once. Later calls return that instance and ignore their context
 * and appid.
 */
package com.ld.android.common

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object IWXAPICreator {
    @Volatile private var mApi: IWXAPI? = null

    fun getInstance(context: Context, appid: String): IWXAPI {
        if (null == mApi) {
            synchronized(IWXAPICreator::class.java) {
                if (null == mApi) {
                    mApi = WXAPIFactory.createWXAPI(context.applicationContext, null)
                    mApi!!.registerApp(appid)
                }
            }
        }
        return mApi!!
    }
}
