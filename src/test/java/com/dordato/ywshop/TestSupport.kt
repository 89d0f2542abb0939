package com.dordato.ywshop

import android.net.Uri
import android.os.Looper
import android.support.v4.content.FileProvider
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A local HTTP server on 127.0.0.1: answers the bodies set per path, 404 with a short page otherwise, and records each request. */
class TestServer : AutoCloseable {
    val requests = CopyOnWriteArrayList<String>()
    private val routes = ConcurrentHashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            requests.add("${exchange.requestMethod} ${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("Content-Type")} $body")
            val answer = routes[exchange.requestURI.path]
            if (answer == null) {
                exchange.sendResponseHeaders(404, 9)
                exchange.responseBody.write("not found".toByteArray())
            } else {
                exchange.sendResponseHeaders(200, answer.size.toLong())
                exchange.responseBody.write(answer)
            }
            exchange.close()
        }
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    operator fun set(path: String, body: ByteArray) {
        routes[path] = body
    }

    operator fun set(path: String, body: String) = set(path, body.toByteArray())

    override fun close() = server.stop(0)
}

fun zip(vararg files: Pair<String, String>): ByteArray {
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip ->
        files.forEach { (name, text) ->
            zip.putNextEntry(ZipEntry(name))
            zip.write(text.toByteArray())
        }
    }
    return out.toByteArray()
}

/** Runs the main looper until the condition holds, for work that other threads hand back to it. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}

/** Starts MainActivity; FileProvider's static cache of roots is emptied first, since each test has its own folders. */
fun startMain(): MainActivity {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun inner(activity: MainActivity) = activity.mWebView.view as WebView

/** A page's GET request for a path on the shop's host. */
fun request(path: String, headers: Map<String, String> = emptyMap()) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse("https://${Config.siteHost}$path")
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = headers
}
