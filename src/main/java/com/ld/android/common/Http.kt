/*
 * A blocking HttpURLConnection client. Both get and post go through httpRequest, which opens the
 * connection and applies setHttpHeader. For POST it then writes the body, and the connection is
 * wrapped in a Response. post turns any non-ByteArray body into JSON bytes first. An IOException
 * is rethrown as a plain Exception. A non-200 status is returned to the caller, not thrown.
 */
package com.ld.android.common

import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL

class Http (val token: String = "") : Serializable {
    companion object {
        val OK = 200

        val ConnectionTimeout = 5000
        val ReadTimeout = 15000

        val DEFAULT_CHARSET = "UTF-8"

        val _GET = "GET"
        val _POST = "POST"
    }

    operator fun get(url: String): Response {
        return httpRequest(url, _GET, null, emptyMap())
    }

    /**
     * opts is only read for its "Content-Type" entry, which defaults to application/json.
     */
    fun post(url: String, data: Any, opts: Map<String, Any> = emptyMap()): Response {
        return httpRequest(url, _POST, ensure_byte_array(data), opts)
    }

    /**
     * A ByteArray passes through unchanged, and a String is encoded as UTF-8. Anything else goes
     * through Gson, so mapOf("a" to 1) becomes the bytes of {"a":1}.
     */
    fun ensure_byte_array(data: Any): ByteArray {
        return if (data is ByteArray)
            data
        else
            ensure_json_string(data).toByteArray()
    }

    @Throws(IOException::class)
    private fun getHttpURLConnection(url: String): HttpURLConnection {
        val url = URL(url)
        return url.openConnection() as HttpURLConnection
    }

    @Throws(Exception::class)
    fun httpRequest(url: String, method: String, postData: ByteArray?, opts: Map<String, Any>): Response {
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = getHttpURLConnection(url)
            setHttpHeader(urlConnection, method)
            // Content-Length counts bytes, not characters, and the body is written only after
            // connect(). A POST with null postData takes the else branch and sends no body.
            if (method == _POST && postData != null) {
                urlConnection.setRequestProperty("Content-Length", postData.size.toString())
                urlConnection.setRequestProperty("Content-Type", (opts["Content-Type"] ?: "application/json").toString())
                urlConnection.connect()
                val os = urlConnection.outputStream
                os .write(postData)
                os.flush()
                os.close()
            } else {
                urlConnection.connect()
            }
            val response = Response(urlConnection)

            if (response.status != OK) {
                // a non-OK status is not treated as an error
            }

            return response
        } catch (e: IOException) {
            throw Exception(e.message, e)
        }
    }

    @Throws(IOException::class)
    private fun setHttpHeader(httpUrlConnection: HttpURLConnection, method: String) {
        val userAgent = StringBuilder(64)
        userAgent.append(getDefaultUserAgent())
        userAgent.append("AndroidApp=com.dordato.htgov")

        httpUrlConnection.setRequestProperty("User-Agent", userAgent.toString())
        // requestMethod is set only here, so any method other than POST is sent as
        // HttpURLConnection's default GET.
        if (method == _POST) {
            httpUrlConnection.doOutput = true
            httpUrlConnection.doInput = true
            httpUrlConnection.requestMethod = method
        }
        // The Cookie header is added only when a non-empty token was given.
        if (token != "") {
            httpUrlConnection.setRequestProperty("Cookie", "token=" + token)
        }
        // Timeouts are in milliseconds: 5 s to connect and 15 s to read. The 10000 fallbacks apply
        // only if the constants are zero or below.
        if (ConnectionTimeout > 0) {
            httpUrlConnection.connectTimeout = ConnectionTimeout
        } else {
            httpUrlConnection.connectTimeout = 10000
        }
        if (ReadTimeout > 0) {
            httpUrlConnection.readTimeout = ReadTimeout
        } else {
            httpUrlConnection.readTimeout = 10000
        }
        httpUrlConnection.setRequestProperty("Charsert", DEFAULT_CHARSET)
    }
}
