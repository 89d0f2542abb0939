/*
 * Downloads a URL to a file behind a modal horizontal progress dialog, wrapped in an Observable so
 * nothing starts until subscription. The network copy runs on a fresh thread. Progress updates,
 * dismissal and the emitted file or error are all posted back to the activity's UI thread, so
 * subscribers receive results there.
 */
package com.ld.android.common

import android.app.Activity
import android.app.ProgressDialog
import io.reactivex.rxjava3.core.Observable
import java.io.File
import kotlin.concurrent.thread

/**
 * 带进度条对话框的下载: 订阅时开始下载url到path, 完成后在UI线程发出该文件或错误
 */
class DownloadProgressBarDialog(val activity: Activity, val url: String?) {
    fun download(path: String): Observable<File> {
        return Observable.create { emitter ->
            val dialog = ProgressDialog(activity)
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            dialog.setMessage("正在下载更新")
            dialog.setCancelable(false)
            dialog.show()
            // The blocking download runs off the UI thread. The dialog is built inside the
            // subscribe block, so subscribe from the UI thread.
            thread {
                try {
                    val file = File(path)
                    // A null url makes url!! throw. That exception reaches the catch, which
                    // dismisses the dialog and emits it as an error.
                    file.outputStream().use { out ->
                        Http().get(url!!).readTo(out) { size, total ->
                            activity.runOnUiThread {
                                // The max is set only when the total is positive. Otherwise the
                                // bar keeps its previous max while the progress grows.
                                if (total > 0) dialog.max = total
                                dialog.progress = size
                            }
                        }
                    }
                    activity.runOnUiThread {
                        dialog.dismiss()
                        emitter.onNext(file)
                        emitter.onComplete()
                    }
                } catch (e: Exception) {
                    activity.runOnUiThread {
                        dialog.dismiss()
                        emitter.onError(e)
                    }
                }
            }
        }
    }
}
