/*
 * Base activity that lets callers pass a callback with a permission request or an activity launch
 * instead of overriding the result callbacks. Each string key maps to a numeric request code in
 * activityResultListenerKeys, a map shared by checkPermission and startActivityForResult. The
 * handler is stored under that code and looked up when the platform delivers the result.
 */
package com.ld.android.common

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

abstract class LDActivity : AppCompatActivity() {
    abstract val file_provider: String

    private val permissionResultListeners = mutableMapOf<Int, () -> Unit>()
    private val activityResultListeners = mutableMapOf<Int, (Int, Intent?) -> Unit>()

    fun checkPermission(permission: String, key: String, handler: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Reuses the code for a known key, else hands out count+1: keys A then B get 1 and
                // 2, and asking for A again keeps 1 and replaces its handler.
                val requestCode = this.activityResultListenerKeys[key] ?: this.activityResultListenerKeys.count() + 1
                this.activityResultListenerKeys[key] = requestCode
                permissionResultListeners[requestCode] = handler
                requestPermissions(arrayOf(permission), requestCode)
            } else {
                handler()
            }
        } else {
            handler()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked, so a denial or an empty result calls nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionResultListeners[requestCode]?.invoke()
        }
    }

    private val activityResultListenerKeys = mutableMapOf<String, Int>()
    fun startActivityForResult(intent: Intent, key: String, handler: (Int, Intent?) -> Unit) {
        val requestCode = this.activityResultListenerKeys[key] ?: this.activityResultListenerKeys.count() + 1
        this.activityResultListenerKeys[key] = requestCode
        activityResultListeners[requestCode] = handler
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultListeners[requestCode]?.invoke(resultCode, data)
    }

}
