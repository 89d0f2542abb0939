/*
 * Filesystem helpers: creating parent folders, shrinking an image to a JPEG, mapping file
 * extensions to MIME types, and extracting a zip stream into a folder. Image compression and zip
 * extraction both go through ensureDirectory, so nested output paths exist before any write.
 */
package com.ld.android.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.util.zip.ZipInputStream

object FileUtils {
    /**
     * 创建文件所在的目录, 返回该文件
     */
    fun ensureDirectory(path: String): File {
        val file = File(path)
        // Only the parent folders are created, not the file itself. parentFile is null for a bare
        // name, and then nothing is created.
        file.parentFile?.mkdirs()
        return file
    }

    /**
     * 把图片压缩为较小的jpg, 长边不超过1280
     */
    fun compressFile(src: String, dest: String): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src, bounds)
        var sample = 1
        // Doubles the sample factor until the long side fits. For a 4000x3000 image: 4000/1=4000,
        // 4000/2=2000, 4000/4=1000, so sample ends at 4.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
        // inSampleSize decodes at 1/sample of each dimension, so the full-resolution bitmap is
        // never held in memory.
        val bitmap = BitmapFactory.decodeFile(src, BitmapFactory.Options().apply { inSampleSize = sample })
        val file = ensureDirectory(dest)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        // The bitmap is not returned, so it is recycled once it has been written.
        bitmap.recycle()
        return file
    }
}

private val mime_types = mapOf(
    "html" to "text/html", "htm" to "text/html", "js" to "application/javascript", "css" to "text/css",
    "json" to "application/json", "txt" to "text/plain", "xml" to "text/xml", "svg" to "image/svg+xml",
    "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif",
    "webp" to "image/webp", "ico" to "image/x-icon", "woff" to "font/woff", "woff2" to "font/woff2",
    "ttf" to "font/ttf", "otf" to "font/otf", "eot" to "application/vnd.ms-fontobject",
    "mp3" to "audio/mpeg", "mp4" to "video/mp4"
)

fun get_mime_type(extension: String): String {
    // The lookup ignores case, so JPG and jpg both give image/jpeg. Unknown extensions fall back
    // to application/octet-stream.
    return mime_types[extension.lowercase()] ?: "application/octet-stream"
}

/**
 * 解压zip中的全部文件和目录到dir下
 */
fun unZipFolder(zip: ZipInputStream, dir: String) {
    // use closes the zip stream when extraction ends, whether it finishes or fails.
    zip.use {
        var entry = it.nextEntry
        while (entry != null) {
            val file = File(dir, entry.name)
            if (entry.isDirectory) {
                file.mkdirs()
            } else {
                // Copies the current entry's bytes, up to the end of that entry, into a new file
                // whose parent folders are created first.
                FileUtils.ensureDirectory(file.path).outputStream().use { out -> it.copyTo(out) }
            }
            entry = it.nextEntry
        }
    }
}
