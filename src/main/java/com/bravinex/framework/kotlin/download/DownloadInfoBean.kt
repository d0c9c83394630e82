/*
 * Holds one download's url, directory and filename, plus its changing progress state.
 */
package com.bravinex.framework.kotlin.download

data class DownloadInfoBean(
    val url: String,
    val directory: String,
    val filename: String,
    var deleteFile: Boolean = true,
    var progress: Long = 0,
    var total: Long = 0,
    var filePath: String = ""
)
