/*
 * Keeps per-host cookie strings in private shared preferences and serves a web bundle unzipped
 * into app storage as WebView resource responses. extract_static replaces the bundle and records
 * its version. get_web_file maps a request path into the bundle, rejects anything that resolves
 * outside it, and answers with a full body, a 206 byte range or a 404. Both run under one lock
 * held by the companion object, so extraction and lookups from any instance never overlap.
 */
package com.ld.android.common

import android.content.Context
import android.util.Log
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

class ResourceManager(val main: LDActivity) {
  val preference_file_name = "ld_android_common_cookie"
  /**
   * A null cookie is ignored, so this method never clears a stored value.
   */
  fun save_cookie(host: String, cookie: String?) {
    if (cookie == null)
      return
    return main
      .getSharedPreferences(preference_file_name, Context.MODE_PRIVATE)
      .edit()
      .putString(host, cookie)
      .apply()
  }

  fun load_cookie(host: String): String? {
    return main
      .getSharedPreferences(preference_file_name, Context.MODE_PRIVATE)
      .getString(host, null)
  }

  val cookie_store_dir: String get() {
    return main.filesDir.path + "/my_cookie_store"
  }

  val web_static_dir: File get() {
    return File(main.filesDir.path + "/android_web")
  }

  val web_static_ver_file: File get() {
    return File(main.filesDir.path + "/android_web_version.txt")
  }

  /**
   * Reads the version written by extract_static. A missing file gives null, and text that isn't a
   * whole number makes toLong throw.
   */
  val local_ver: Long? get() {
    if (!web_static_ver_file.exists()) {
      return null
    }
    return web_static_ver_file.readText().trim().toLong()
  }

  /**
   * The old bundle is removed before unpacking, and the version file is written only after
   * unZipFolder returns.
   */
  fun extract_static(inputStream: InputStream, version: String) = lock_static {
    web_static_dir.deleteRecursively()
    web_static_dir.mkdirs()

    unZipFolder(ZipInputStream(inputStream), web_static_dir.path)

    web_static_ver_file.writeText(version)
  }

  companion object {
    private object static_locker
    // Serializes access to the extracted static files.
    fun<T>lock_static(action:()->T):T{return synchronized(static_locker){action()}}
  }

  fun get_404_resp(): WebResourceResponse {
    val input = ByteArrayInputStream("".toByteArray())
    val resp = WebResourceResponse("", "", input)
    resp.setStatusCodeAndReasonPhrase(404, "404 not found")
    return resp
  }

  /**
   * Missing paths and directories both yield a 404 without calling get_resp.
   */
  fun file_resp0(path: String, get_resp: (File) -> WebResourceResponse): WebResourceResponse {
    val file = File(path)
    if (!file.exists() || file.isDirectory) {
      Log.w("intercept checking", "file not exist: " + path)
      return get_404_resp()
    }

    return get_resp(file)
  }

  fun file_resp(path: String, req: WebResourceRequest): WebResourceResponse {
    return file_resp0(path) file_resp0@{
      // The header is looked up only under the lowercase key.
      val range = req.requestHeaders["range"]
      if (range == null) {
        return@file_resp0 file_resp(path)
      } else {
        return@file_resp0 file_range_resp(it, range)
      }
    }
  }

  fun file_resp(path: String): WebResourceResponse {
    return file_resp0(path) { file ->
      val resp = WebResourceResponse(get_mime_type(file.extension), null, file.inputStream())
      resp.setResponseHeaders(mapOf("content-length" to file.length().toString()))
      resp
    }
  }

  fun file_range_resp(file: File, range: String): WebResourceResponse {
    if (!range.startsWith("bytes=")) {
      throw Exception("invalid range: $range")
    }
    val xs = range.substring(6).split("-")
    // Only the start-end form with a numeric start is handled. For "bytes=100-199" on a 1000-byte
    // file, start is 100, end_off is 200, length is 100 and content-range is "bytes 100-199/1000".
    // For "bytes=100-", end_off is 1000 and length is 900.
    val start_off = xs[0].toLong()
    // An empty end offset means the range runs to the end of the file; an explicit one is inclusive.
    val end_off = if (xs[1] == "") file.length() else minOf(xs[1].toLong() + 1, file.length())
    val length = end_off - start_off

    val mime = get_mime_type(file.extension)
    val stream = file.inputStream()
    stream.skip(start_off)
    // An open-ended range streams the file directly from the skipped position. A bounded range
    // reads exactly length bytes into memory and closes the file.
    val body = if (xs[1] == "") stream else DataInputStream(stream).use { ByteArray(length.coerceAtLeast(0).toInt()).apply(it::readFully) }.inputStream()

    val resp = WebResourceResponse(mime, null, body)
    resp.setStatusCodeAndReasonPhrase(206, "Partial Content")
    resp.setResponseHeaders(mapOf("content-length" to length.toString(), "content-range" to "bytes $start_off-${end_off - 1}/${file.length()}"))
    return resp
  }

  private fun is_inside_web_static_dir(path: String): Boolean {
    // Canonical paths resolve ".." and symlinks. Requiring the base plus a separator as the prefix
    // rejects the base directory itself and sibling folders such as "android_web2".
    val base = web_static_dir.canonicalFile
    val file = File(path).canonicalFile
    return file.path.startsWith(base.path + File.separator)
  }

  fun get_web_file(path: String, req: WebResourceRequest): WebResourceResponse {
    return lock_static {
      // The path is appended as it is, so it is expected to begin with a separator.
      val full_path = web_static_dir.path + path
      if (!is_inside_web_static_dir(full_path)) {
        Log.w("intercept checking", "file outside web dir: " + path)
        get_404_resp()
      } else {
        file_resp(full_path, req)
      }
    }
  }

  fun get_web_file(path: String): WebResourceResponse {
    return lock_static {
      val full_path = web_static_dir.path + path
      if (!is_inside_web_static_dir(full_path)) {
        Log.w("intercept checking", "file outside web dir: " + path)
        get_404_resp()
      } else {
        file_resp(full_path)
      }
    }
  }
}
