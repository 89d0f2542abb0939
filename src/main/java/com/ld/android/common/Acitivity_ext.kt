/*
 * Turns a File into a Uri that another app can open through an Intent. On Android N and later it
 * uses FileProvider and adds the requested grant flags to the intent. Earlier versions get a plain
 * file Uri.
 */
package com.ld.android.common

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File

val PAY_RESULT_ACTION = "wechat pay result"
val PAY_RESULT_KEY = "wechat pay result key"

fun LDActivity.exposeFile(file: File, intent: Intent, read: Boolean = true, write: Boolean = false): Uri {
    val data: Uri
    //判断是否是AndroidN以及更高的版本
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // The flags go onto the intent passed in, so the caller must send that same intent to pass
        // the grant on.
        if (read) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        if (write) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        data = FileProvider.getUriForFile(this, file_provider, file)
    } else {
        data = Uri.fromFile(file)
    }
    return data
}
