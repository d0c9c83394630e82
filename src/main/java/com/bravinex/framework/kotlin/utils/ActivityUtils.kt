/*
 * Extension helpers that ask the PackageManager or ActivityManager about declared activities and
 * about processes currently running on the device.
 */
package com.bravinex.framework.kotlin.utils

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.content.Intent

/**
 * Builds an explicit intent for cls. The result is true only when resolveActivity,
 * PackageManager.resolveActivity and queryIntentActivities all find a match, so it reflects what
 * the package manager can resolve.
 */
fun Context.isClassExistsInStack(cls: Class<*>): Boolean {
    val intent = Intent(this, cls)
    return intent.resolveActivity(packageManager) != null && packageManager.resolveActivity(
        intent,
        0
    ) != null && packageManager.queryIntentActivities(intent, 0).size != 0
}

/**
 * 判断当前运行的app是前台还是后台
 */
fun Context.isAppFront(): Boolean {
    //获取包名
    val packageName = packageName
    //获取进程管理者
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    //获取运行的进程
    val appProcesses = activityManager.runningAppProcesses
    //遍历运行的进程
    for (appProcess in appProcesses) {
        // The first process whose name equals the package decides the result. Only
        // IMPORTANCE_FOREGROUND counts as front, and no match gives false.
        if (appProcess.processName == packageName) {
            return appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
    return false
}

/**
 * 检测app是否在运行
 * return true 在运行 false 未运行
 */
fun Context.isAppRun(mPackageName: String = packageName): Boolean {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    //获得当前运行的进程
    val processInfo = am.runningAppProcesses
    for (info in processInfo) {
        // Any running process named after the package counts, the caller's own or another app's.
        if (mPackageName == info.processName) {
            return true
        }
    }
    return false
}
