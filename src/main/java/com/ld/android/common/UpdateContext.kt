/*
 * Mutable holder passed through the update steps. It carries the server's update info and then the
 * downloaded package, and both start as null.
 */
package com.ld.android.common

import java.io.File

/**
 * Updator工作流的上下文: 服务器上的更新信息和下载好的安装包
 */
class UpdateContext {
    var info: Updator.UpdateInfo? = null
    var file: File? = null
}
