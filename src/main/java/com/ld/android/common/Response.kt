/*
 * Wraps an HttpURLConnection and exposes its status and a body. The body can be streamed with
 * progress, read once as cached text, or parsed as Gson JSON. It comes from the error stream when
 * the connection supplies one, and from the normal input stream otherwise.
 */
package com.ld.android.common

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection

class Response {
  lateinit var http: HttpURLConnection

  var status: Int = 0
    private set
  private var responseAsString: String? = null
  private lateinit var input: InputStream
  private var streamConsumed = false

  /**
   * This constructor leaves http and input unset, so body methods called on such an instance
   * throw.
   */
  constructor()
  constructor(http: HttpURLConnection) {
    this.http = http

    // Reading responseCode sends the request if it has not been sent yet.
    this.status = http.responseCode

    input = http.errorStream ?: http.inputStream
  }

  fun asStream(): InputStream {
    if (streamConsumed) {
      throw IllegalStateException("Stream has already been consumed.")
    }
    return input
  }

  fun readTo(out: OutputStream, progress:(Int, Int)->Unit) {
    val buf = ByteArray(16384)
    var size = 0

    // contentLength is -1 when the server gives no length, and it is passed to progress unchanged.
    val total = http.contentLength

    val stream = BufferedInputStream(input)
    while (true) {
      val ret = stream.read(buf)
      if (ret == -1)
        break
      out.write(buf, 0, ret)
      size += ret

      progress(size, total)
    }

    stream.close()
    input.close()
  }

  fun asString(): String {
    // The body is read once and cached for later calls.
    if (responseAsString == null) {
      try {
        // Kotlin's reader() decodes the body as UTF-8.
        responseAsString = asStream().reader().use { it.readText() }
        streamConsumed = true
      } catch (nullPointer: NullPointerException) {
        throw Exception(nullPointer.message, nullPointer)
      } catch (ioe: IOException) {
        throw Exception(ioe.message, ioe)
      }
    }
    return responseAsString ?: ""
  }

  fun asJSONObject(): JsonObject = JsonParser().parse(asString()).asJsonObject

  fun asJSONArray(): JsonArray = JsonParser().parse(asString()).asJsonArray
}
