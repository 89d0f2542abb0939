/*
 * Keeps a web view's static resources current. start unpacks the bundled zip when its raw version
 * number is newer than the installed one, then repeatedly starts an update round on a background
 * thread. Each round builds a Flow over a fresh UpdateContext and steps through flag_start, check,
 * download, ask, update and flag_end. Each step either calls run_next_step to continue or sets
 * flag to false to end the round. The intercept overloads map requests to local files through
 * ResourceManager.
 */
package com.ld.android.common

import android.app.AlertDialog
import android.net.Uri
import android.util.Log
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread

class StaticWeb {
    companion object {
        /**
         * Set by flag_start and cleared when a round stops (already up to date, download error,
         * cancel, or flag_end); while it is true, new rounds stop at their first step.
         */
        var flag = false

        /**
         * Version read from the bundled raw resource in start and compared with the installed
         * version.
         */
        var res_ver = 0L

        /**
         * Shared by one round's steps: check fills server_ver, download fills download_data, and
         * update reads both.
         */
        class UpdateContext(
            val activity: LDActivity,
            val zip_url: String,
            val version_url: String,
            val listener: UpdateProgress,
            val refresh_browser: () -> Unit,
            var server_ver: Long = 0L,
            var download_data: ByteArray? = null,
        )

        /**
         * Runs the request on a separate thread but joins it, so the caller still blocks. Any
         * failure, such as a network error or a non-numeric body, yields -1. A body of " 12\n"
         * yields 12.
         */
        fun get_server_ver(version_url: String): Long {
            var res = -1L
            thread {
                try {
                    res = Http().get(version_url).asString().trim().toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.join()
            return res
        }

        // 静态资源初始化
        fun start(
            activity: LDActivity,
            zip_res: Int,
            version_res: Int,
            zip_url: String,
            version_url: String,
            check_interval: Int,
            listener: UpdateProgress?,
            go_home: () -> Unit,
            refresh_browser: () -> Unit,
        ) {
            activity.resources.openRawResource(version_res).use {
                val version = it.reader().readText().trim()
                res_ver = version.toLong()
            }
            val manager = ResourceManager(activity)
            val local_ver = manager.local_ver
            // A null local version means nothing is installed. With bundled 5 and local 3, the zip
            // is extracted under the name "5".
            if (local_ver == null || res_ver > local_ver) {
                // 释放资源
                activity.resources.openRawResource(zip_res).use {
                    manager.extract_static(it, "$res_ver")
                }
            }
            go_home()
            // a fresh context is built for every check round
            val createUpdateContext = {
                UpdateContext(
                    activity,
                    zip_url,
                    version_url,
                    listener ?: backgroung_progress_listener(),
                    refresh_browser,
                )
            }
            // The order matters: each step reads what earlier steps stored in the context.
            val update_steps = listOf(::flag_start, ::check, ::download, ::ask, ::update, ::flag_end)
            set_interval(check_interval) {
                Flow(createUpdateContext(), update_steps).run_next_step()
            }
        }

        fun flag_start(context: Flow<UpdateContext>) {
            // If an earlier round is still pending, such as a download or an open dialog, this
            // round ends here.
            if (!flag) {
                flag = true
                context.run_next_step()
            }
        }

        fun check(context: Flow<UpdateContext>) {
            Log.v("update_static", "开始检查更新")
            val local_ver = ResourceManager(context.t.activity).local_ver
            val server_ver = get_server_ver(context.t.version_url)
            context.t.server_ver = server_ver
            Log.v("update_static", "静态资源版本: $local_ver, 最新版本: $server_ver")
            // When the fetch fails, server_ver is -1, so an installed version ends the round. With
            // no local version, the round still goes on to download.
            if (local_ver != null && server_ver <= local_ver) {
                Log.v("update_static", "已是最新版本")
                flag = false
            } else {
                Log.v("update_static", "开始下载更新")
                context.run_next_step()
            }
        }

        fun download(context: Flow<UpdateContext>) {
            val listener = context.t.listener
            // Later steps run on this download thread; ask hands off to the UI thread.
            thread {
                try {
                    listener.on_start()
                    val out = ByteArrayOutputStream()
                    // A non-OK status throws into the catch below, which reports on_error and
                    // clears flag. The progress is the first argument times 100 over total, so 512
                    // and 2048 give 25.0.
                    Http().get(context.t.zip_url).apply { if (status != Http.OK) throw Exception("zip status $status") }.readTo(out) { buf_size, total ->
                        listener.on_progress(buf_size * 100.0 / total)
                    }
                    out.close()
                    listener.on_progress(100.0)
                    listener.on_finish()
                    context.t.download_data = out.toByteArray()
                    Log.v("update_static", "静态资源下载完成")
                    context.run_next_step()
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.on_error(e)
                    flag = false
                }
            }
        }

        fun ask(context: Flow<UpdateContext>) {
            context.t.activity.runOnUiThread {
                val title = "资源更新"
                val content = "请更新资源包，获取最新功能"
                val cancel_button = "取消"
                val ok_button = "确定"
                // The dialog cannot be dismissed without a choice. OK continues the round on the
                // UI thread; cancel ends it and leaves the downloaded data unused.
                AlertDialog.Builder(context.t.activity).setTitle(title)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(ok_button) { _, _ ->
                        context.run_next_step()
                    }.setNegativeButton(cancel_button) { _, _ ->
                        flag = false
                    }.create().show()
            }
        }

        fun update(context: Flow<UpdateContext>) {
            // Extracts under the server version name, so the next check compares against it.
            ByteArrayInputStream(context.t.download_data).run {
                ResourceManager(context.t.activity).extract_static(
                    this,
                    context.t.server_ver.toString()
                )
            }
            context.t.activity.runOnUiThread {
                context.t.refresh_browser()
            }
            context.run_next_step()
        }

        fun flag_end(context: Flow<UpdateContext>) {
            flag = false
            context.run_next_step()
        }

        fun set_interval( // 单位 秒
            check_interval: Int,
            task: () -> Unit,
        ) {
            // A zero or negative interval disables periodic checks, so no update round ever runs.
            if (check_interval <= 0) return
            thread {
                while (true) {
                    // Exceptions from task are printed and the loop keeps going; it has no exit.
                    try {
                        task()
                        Thread.sleep(check_interval * 1000L)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }


        fun intercept(
            context: LDActivity,
            req: WebResourceRequest?,
            interceptor: (url: Uri) -> String?,
        ): WebResourceResponse? {
            req ?: return null
            // Only GET requests are served locally. The interceptor returns a local path, or null
            // to let the page load normally.
            when (req.method.lowercase()) {
                "get" -> {
                    val url = req.url
                    val path = interceptor(url)
                    if (path != null) {
                        return ResourceManager(context).get_web_file(
                            path,
                            req,
                        )
                    }
                }
            }
            return null
        }

        fun intercept(
            context: LDActivity,
            url: String?,
            interceptor: (url: Uri) -> String?,
        ): WebResourceResponse? {
            url ?: return null
            // Non-http URLs are never intercepted. This overload passes no request to
            // get_web_file.
            if (!url.startsWith("http")) return null
            val uri = Uri.parse(url)
            val path = interceptor(uri)
            if (path != null) {
                return ResourceManager(context).get_web_file(path)
            }
            return null
        }

        /**
         * Used when start receives a null listener; every callback does nothing.
         */
        fun backgroung_progress_listener(): UpdateProgress {
            return object : UpdateProgress {
                override fun on_error(e: Exception) {
                }

                override fun on_finish() {
                }

                override fun on_progress(progress: Double) {
                }

                override fun on_start() {
                }
            }
        }
    }
}
