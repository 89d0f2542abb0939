/*
 * Helpers for Http. One builds a Dalvik-style User-Agent from VM and Build properties. The other
 * turns a request body into a JSON string with Gson unless it is already a string.
 */
package com.ld.android.common

import android.os.Build
import com.google.gson.Gson

fun getDefaultUserAgent(): String {
    val buffer = StringBuilder(64)
    buffer.append("Dalvik/")
    buffer.append(System.getProperty("java.vm.version"))
    buffer.append(" (Linux; U; Android ")

    val version = Build.VERSION.RELEASE
    buffer.append(if (version.isNotEmpty()) version else "1.0")

    // The model is added only on release builds, giving e.g. Dalvik/2.1.0 (Linux; U; Android 9;
    // <model> Build/<id>).
    if ("REL" == Build.VERSION.CODENAME) {
        val model = Build.MODEL
        if (model.isNotEmpty()) {
            buffer.append("; ")
            buffer.append(model)
        }
    }
    val id = Build.ID
    if (id.isNotEmpty()) {
        buffer.append(" Build/")
        buffer.append(id)
    }

    return buffer.append(")").toString()
}

fun ensure_json_string(data: Any): String {
    return if (data is String) data else Gson().toJson(data)
}
