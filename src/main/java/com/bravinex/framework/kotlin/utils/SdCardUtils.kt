/*
 * Reports on external storage and cache locations. Most functions first check that external
 * storage is mounted and otherwise fall back to an empty string, zero or the data directory. Free
 * space comes from StatFs as available blocks times block size, and the card list is parsed from
 * the output of the shell mount command.
 */
package com.bravinex.framework.kotlin.utils

import android.os.Environment
import android.os.StatFs

import com.bravinex.framework.kotlin.baseAppLication.MchApplication

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * desc   : SD卡相关工具类
 */
@JvmName("isSdCardEnable")
fun isSdCardEnable() =
    Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

/**
 * Returns the external storage root with a trailing separator, or an empty string when storage is
 * not mounted; getFreeBytes relies on this form for its prefix test.
 */
@JvmName("getSdCardPath")
fun getSdCardPath(): String {
    var sdcardPath = ""
    //判断sd卡是否存在
    if (isSdCardEnable()) {
        sdcardPath = Environment.getExternalStorageDirectory().absolutePath + File.separator
    }
    return sdcardPath

}

fun getSdCardGPath(): String {
    var sdcardPath = ""
    //判断sd卡是否存在
    if (isSdCardEnable()) {
        sdcardPath = Environment.getExternalStorageDirectory().toString()
    }
    return sdcardPath

}

/**
 * Yields free bytes rather than capacity: available blocks times block size, e.g. 1000 blocks of
 * 4096 bytes give 4096000, and 0 when storage is not mounted.
 */
fun getDdCardAllSize() = if (isSdCardEnable()) { //判断sd卡是否存在
    val statFs = StatFs(getSdCardPath())
    val count = statFs.availableBlocks.toLong()
    val size = statFs.blockSize.toLong()
     count * size//空闲空间
} else {
    0L
}


@JvmName("getFreeBytes")
fun getFreeBytes(path: String): Long {
    // The emptiness check matters because every string starts with an empty prefix, so an
    // unmounted card would otherwise claim every path.
    val dir = if (getSdCardPath().isNotEmpty() && path.startsWith(getSdCardPath())) {
        getSdCardPath()
    } else { //如果不是外部储存则返回内部储存
        Environment.getDataDirectory().absolutePath
    }
    val statFs = StatFs(dir)
    val available = statFs.availableBlocks.toLong()
    val blocks = statFs.blockSize.toLong()
    return available * blocks//空闲空间
}

/**
 * 获取系统根目录路径
 * @return String
 */
@JvmName("getRootDirectoryPath")
fun getRootDirectoryPath() = Environment.getRootDirectory().absolutePath


/**
 * 获取储存卡的缓存目录
 */
@JvmName("getDiskCacheDir")
fun getDiskCacheDir(): String {
    return try {
        // The external cache is used when storage is mounted or built in; any exception here,
        // including a missing external cache directory, yields an empty string.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            MchApplication.instance.externalCacheDir!!.path
        } else {
            MchApplication.instance.cacheDir.path
        }
    } catch (e: Exception) {
        ""
    }


}


/**
 * 获取所有SD卡目录
 */

@JvmName("getAllSDCardPath")
fun getAllSDCardPath(): List<String> {
    val lResult = mutableListOf<String>()
    try {
        val rt = Runtime.getRuntime()
        val proc = rt.exec("mount")
        val `is` = proc.inputStream
        val isr = InputStreamReader(`is`)
        val br = BufferedReader(isr)
        var line = br.readLine()
        while (line != null) {
            if (line.contains("extSdCard")) {
                // The second space-separated field is taken as the mount point, e.g. a line
                // starting "/dev/fuse /storage/emulated" yields "/storage/emulated", and it is
                // kept only if it is an existing directory.
                val arr = line.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (arr.isNotEmpty()) {
                    val path = arr[1]
                    val file = File(path)
                    if (file.isDirectory) {
                        lResult.add(path)
                    }
                }
            } else if (line.contains("fuse")) {
                val arr = line.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (arr.isNotEmpty()) {
                    val path = arr[1]
                    val file = File(path)
                    if (file.isDirectory) {
                        lResult.add(path)
                    }
                }
            }
            line = br.readLine()
        }
        isr.close()
    } catch (e: Exception) {
        // Any failure stops the scan and returns the paths found so far.
        return lResult
    }
    return lResult
}
