/*
 * Checks a server for a newer build and installs it. run fetches JSON into UpdateInfo and, when
 * its version exceeds the installed versionCode, shows a dialog on the UI thread. Confirming
 * starts a worker thread that downloads the APK under a progress dialog and then launches the
 * package installer. Errors in the check are ignored, while download errors close the progress
 * dialog and show a toast.
 */
package com.dordato.ywshop

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.util.IOUtils
import com.ld.android.common.exposeFile
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class Updator(internal var activity: MainActivity) : Runnable {

    /**
     * Read once from the package manager on first use; installed 12 against server 13 shows the
     * dialog, while 12 against 12 does nothing.
     */
    val versionCode: Int by lazy {

        val manager = activity.packageManager
        val info = manager.getPackageInfo(activity.packageName, 0)
        info.versionCode
    }

    override fun run() {

        try {
            // 服务器上存放的json直接存放版本号和更新的描述信息 （自定义格式）
            val urlStr = "${Config.updateUrl}?t=${System.currentTimeMillis()}";

            // The timestamp query gives every check a distinct URL, so a cached copy of an earlier
            // response is not reused.
            var url = URL(urlStr);
            var conn = url.openConnection() as HttpURLConnection;
            // 设置超时间为5秒
            conn.connectTimeout = 5 * 1000;
            // 获得输入流
            var inputstream = conn.getInputStream();
            // 读取为字符串
            var json = IOUtils.toString(inputstream);
            conn.disconnect();
            // 把字符串转换成包含版本号等信息的javaBean

            var info = getUpdataInfo(json);

            // 进行版本的比较
            if (info.version > versionCode) {
                // 弹出更新提示对话框
                activity.runOnUiThread{
                    // runOnUiThread moves the dialog onto the UI thread, because run may be
                    // executing on another thread.
                    showUpdataDialog(info);
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 写个方法，显示一个更新对话框，提示用户更新程序
     */
    protected fun showUpdataDialog(info: UpdateInfo) {
        val builder = AlertDialog.Builder(activity);
        builder.setTitle("版本升级");
        builder.setMessage(info.desc);

        builder.setPositiveButton("确定"){ _, _ ->
            downLoadApk(info);
        }
        builder.setNegativeButton("取消"){ _, _ ->
            // 点击取消，不需要做任何事情
        }
        var dialog = builder.create();
        dialog.show();
    }

    /**
     * 写个方法，下载服务器上新版本的安装包
     */
    protected fun downLoadApk(info: UpdateInfo) {
        val pd = ProgressDialog(activity)
        // 设置下载样式
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();

        // The download runs off the UI thread; a null result from unmounted external storage skips
        // the install with no message.
        thread {
            try {
                val file = getFileFromServer(info.url, pd);
                pd.dismiss(); // 结束掉进度条对话框
                if (file != null) {
                    installApk(file);
                }
            } catch (e: Exception) {
                pd.dismiss();
                activity.runOnUiThread {
                    Toast.makeText(activity.applicationContext, "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 安装新版本的安装包
     */protected fun installApk(file: File) {
        val intent = Intent();
        // 执行动作
        intent.action = Intent.ACTION_VIEW;
        // The APK MIME type set below lets the system package installer handle this view intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // 执行的数据类型
        intent.setDataAndType(activity.exposeFile(file, intent), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    class UpdateInfo {
        /**
         * Filled by fastjson from the keys version, desc and url; a missing version stays 0, below
         * any positive installed code.
         */
        var version: Int = 0
        var desc: String? = null
        var url: String? = null
    }

    companion object {

        fun getUpdataInfo(json: String): UpdateInfo {
            return JSON.parseObject(json, UpdateInfo::class.java)
        }

        /**
         * 写个方法，根据下载地址下载新版安装包
         */
        fun getFileFromServer(url: String?, pd: ProgressDialog): File? {
            // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                var conn = URL(url).openConnection() as HttpURLConnection;
                conn.connectTimeout = 5000;
                // 获取到文件的大小
                pd.max= conn.contentLength
                val inputstream = conn.inputStream
                // Uses a fixed name in the app's external files directory, so each download
                // overwrites the previous file.
                val file = File(pd.context.getExternalFilesDir(null), "ywandroid_new.apk");
                val fos = FileOutputStream(file);
                var bis = BufferedInputStream(inputstream);
                val buffer = ByteArray(1024)

                var len = 0
                var total = 0;
                // The lambda assigns len and returns it, standing in for an assignment inside the
                // condition; read returns -1 at end of stream. For 2500 bytes with full reads,
                // total steps through 1024, 2048 and 2500.
                while ({ len = bis.read(buffer) ; len}() != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // 获取当前下载量
                    pd.setProgress(total);
                }
                fos.close();
                bis.close();
                inputstream.close();
                return file;
            } else {
                return null;
            }
        }
    }

}
