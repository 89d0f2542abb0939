/*
 * Downloads an image URL into the public Pictures folder on a background thread, then reports the
 * saved path to a listener on the main thread.
 */
package com.ld.android.common.utils

import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ld.android.common.FileUtils
import com.ld.android.common.Http
import java.io.File
import kotlin.concurrent.thread

/**
 * 下载网页中的图片到相册目录
 */
object DownPicUtil {
    interface DownFinishListener {
        fun getDownPath(filePath: String)
    }

    fun downPic(url: String, listener: DownFinishListener) {
        thread {
            try {
                // The file is named after the URL's last path segment. A URL without a path gets a
                // millisecond-timestamp .jpg name instead.
                val name = Uri.parse(url).lastPathSegment ?: "${System.currentTimeMillis()}.jpg"
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val file = FileUtils.ensureDirectory(File(dir, name).path)
                // Progress is ignored, and an existing file with the same name is overwritten.
                file.outputStream().use { out -> Http().get(url).readTo(out) { _, _ -> } }
                Handler(Looper.getMainLooper()).post { listener.getDownPath(file.path) }
            } catch (e: Exception) {
                Log.e("DownPicUtil", "download failed: $url", e)
            }
        }
    }
}
