/*
 * Callback interface reporting a resource pack download's start, its fractional progress, its
 * finish or its failure.
 */
package com.ld.android.common

/**
 * 静态资源包下载进度
 */
interface UpdateProgress {
    fun on_start()
    fun on_progress(progress: Double)
    fun on_finish()
    fun on_error(e: Exception)
}
