/*
 * Checks a server for a newer app version and, if there is one, walks the user through asking,
 * downloading and installing it. Updator is a Runnable started on a background thread. run asks
 * the strategy for a Flow holding an UpdateContext and a list of steps, then starts that Flow.
 * Each step decides whether to call run_next_step, and on which thread, so a step that never calls
 * it ends the update. The context t carries the parsed UpdateInfo and the downloaded file from one
 * step to the next.
 */
package com.ld.android.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson

import io.reactivex.rxjava3.core.Observable

import java.io.File

import kotlin.concurrent.thread

class Updator(val activity: LDActivity, val update_url: String, val msg_handler: ((String, Boolean) -> Unit)? = null, var strategy: (Updator) -> Flow<UpdateContext>) : Runnable {
    /**
     * Read once per Updator, on first use. It is compared against UpdateInfo.version.
     */
    val versionCode by lazy { activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode }

    companion object {
        var global_update_url: String? = null

        // 返回flow对象, 代表工作队列, step对应flowstep, 其中的t则是整个工作流的上下文
        // step中每个方法应该在异步线程执行, 如果有必要切回ui线程, 则把工作交还给run_next_step()
        val ask_for_download: (Updator) -> Flow<UpdateContext> = {p -> Flow(UpdateContext(), listOf(p::check, p::ask, p::toastStartDownload, p::download, p::install))}
        /**
         * Downloads before asking, so the dialog only appears once the file exists, and no
         * start-of-download toast is shown.
         */
        val ask_after_download: (Updator) -> Flow<UpdateContext> = {p -> Flow(UpdateContext(), listOf(p::check, p::download, p::ask, p::install))}

        /**
         * Returns null when external storage is not mounted or the app's external files directory
         * is unavailable. Naming the file after the current milliseconds gives each download a new
         * file rather than overwriting an old one.
         */
        fun getFileFromServer(activity: Activity, url: String?): Observable<File>? {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val saveDir = activity.getExternalFilesDir(null) ?: return null
                val savePath = File(saveDir, "${System.currentTimeMillis()}.apk")
                return DownloadProgressBarDialog(activity, url).download(savePath.path)
            }
            return null
        }

        /**
         * Only possible after some check has stored global_update_url. Before that, it just
         * reports through msg_handler that no update is available.
         */
        fun manual_update(activity: LDActivity, msg_handler: ((String, Boolean) -> Unit)? = null) {
            if (global_update_url != null) {
                Thread(Updator(activity, global_update_url!!, msg_handler, ask_for_download)).start()
            } else
                msg_handler?.invoke("无可用更新", true)
        }
    }

    override fun run() {
        strategy(this).run_next_step()
    }

    class UpdateInfo {
        var version: Int = 0
        var url: String? = null
        var desc: String? = null
    }

    /**
     * Fetches and parses the update JSON synchronously, so it must run off the UI thread. The flow
     * only continues when the server version is strictly higher: server 12 against installed 11
     * proceeds, while 11 against 11 stops. Any exception while fetching or parsing ends the flow
     * with a failure message.
     */
    fun check(context: Flow<UpdateContext>) {
        global_update_url = update_url
        fun log(msg: String, toast: Boolean) {
            // Without a msg_handler, messages go to logcat instead and the toast flag is ignored.
            msg_handler?.invoke(msg, toast)?: run { Log.i("htgov_update", msg) }
        }

        try {
            log("开始检查app更新...", false)
            val response = Http().get(update_url).asString()
            val info = Gson().fromJson(response, UpdateInfo::class.java)
            context.t.info = info
            log("app当前版本: ${versionCode}, 最新版本: ${info.version}", false)
            if (info.version > versionCode) {
                log("有新版本", true)
                activity.runOnUiThread {
                    context.run_next_step()
                }
            } else
                log("当前版本已是最新版本", true)
        }
        catch(e:Exception) {
            e.printStackTrace()
            log("更新失败, 请检查网络连接", true)
        }
    }

    /**
     * The negative button does nothing, so cancelling ends the flow. Confirming continues it on
     * the UI thread.
     */
    fun ask(context: Flow<UpdateContext>) {
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle("版本升级 请允许存储权限")
                .setMessage(context.t.info?.desc)
                .setCancelable(false)
                .setPositiveButton("确定") {dlg, which ->
                    context.run_next_step()
                }
                .setNegativeButton("取消") {dlg, which ->
                }
                .create().show()
        }
    }

    /**
     * Shows a Toast, so it must run on the UI thread. In ask_for_download it follows ask, whose
     * button callback already runs there.
     */
    fun toastStartDownload(context: Flow<UpdateContext>) {
        Toast.makeText(activity, "已开始下载新版安装包", Toast.LENGTH_LONG).show()
        context.run_next_step()
    }

    /**
     * The download only starts inside the callback given to checkPermission. A null result from
     * getFileFromServer means no subscription, so the flow goes no further.
     */
    fun download(context: Flow<UpdateContext>) {
        // 检查权限
        activity.checkPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "download apk") {
            activity.runOnUiThread {
                try {
                    val resFlowable = getFileFromServer(activity, context.t.info!!.url)
                    resFlowable?.subscribe({ file ->
                        context.t.file = file
                        // The next step is moved to a new thread, following the rule that steps
                        // run off the UI thread.
                        thread {
                            context.run_next_step()
                        }
                    }, { throwable ->
                        throwable.printStackTrace()
                        activity.runOnUiThread {
                            Toast.makeText(
                                    activity.applicationContext,
                                    "获取服务器更新信息失败, 可能是手机权限被禁用",
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Needs t.file, which the download step sets. On Android O and later, if installing unknown
     * apps is not allowed, it opens that settings screen. When the user returns, it retries only
     * if permission is now granted.
     */
    fun install(context: Flow<UpdateContext>) {
          val file = context.t.file!!
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              if (activity.packageManager.canRequestPackageInstalls()) {
                  installApkInternal(file)
              } else {
                  val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
                  activity.startActivityForResult(intent, "ACTION_MANAGE_UNKNOWN_APP_SOURCES") { r, d ->
                      if (activity.packageManager.canRequestPackageInstalls())
                          install(context)
                  }
              }
          } else
              installApkInternal(file)
    }

    private fun installApkInternal(file: File) {
        //会根据用户的数据类型打开android系统相应的Activity。
        val i = Intent()
        //设置intent的动作为安装
        i.action = Intent.ACTION_VIEW
        // This flag is needed because the intent may be started from a non-UI-thread step.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        //设置intent的数据类型为apk文件
        i.setDataAndType(activity.exposeFile(file, i), "application/vnd.android.package-archive")
        activity.startActivity(i)
    }


}
