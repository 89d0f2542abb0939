/*
 * Returns the offline map data folder, an amap subfolder of the app's external files directory,
 * creating it on every call.
 */
package com.ld.amap.util

import android.content.Context
import java.io.File

object OffLineMapUtils {
    /**
     * 离线地图数据目录, 位于应用的外部文件目录下
     */
    fun getSdCacheDir(context: Context): String {
        val dir = File(context.getExternalFilesDir(null), "amap")
        dir.mkdirs()
        return dir.path
    }
}
