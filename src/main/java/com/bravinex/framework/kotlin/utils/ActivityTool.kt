/*
 * Implements press-twice-to-exit. The first call shows a toast and opens a two-second window using
 * a Timer. A second call within that window finishes the activity or runs finishListener instead.
 */
package com.bravinex.framework.kotlin.utils

import android.app.Activity
import java.util.Timer
import java.util.TimerTask

/**
 * 退出
 */
var isExit = false
fun Activity.finishDelay(finishListener: (() -> Unit)? = null) {
    if (isExit) {
        if (finishListener == null) finish() else finishListener()
    } else {
        isExit = true
        toast("再按一次退出程序")
        val tExit = Timer()
        tExit.schedule(object : TimerTask() {
            override fun run() {
                isExit = false
                // Ends the timer's thread once the window has passed.
                tExit.cancel()
            }
        }, 2000)
    }
}
