/*
 * Small helpers: a null-or-empty string check, plus screen width, status bar height and app name
 * lookups, where the screen values come from the system Resources rather than from an activity.
 */
package com.bravinex.framework.kotlin.utils

import android.content.Context
import android.content.res.Resources

object MchCommon {
    /**
     * null 或空字符串
     */
    fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }
}

/**
 * 屏幕宽度（像素）
 */
fun getScreenWidth(): Int {
    return Resources.getSystem().displayMetrics.widthPixels
}

/**
 * 状态栏高度（像素），取不到时为0
 */
fun getStatusHeight(): Int {
    val resources = Resources.getSystem()
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the dimen is missing, which gives the 0 fallback.
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * 应用名称
 */
fun getAppName(context: Context): String {
    return context.applicationInfo.loadLabel(context.packageManager).toString()
}
