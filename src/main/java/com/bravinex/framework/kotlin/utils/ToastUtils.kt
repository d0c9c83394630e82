/*
 * Shows messages through one shared Toast that is created lazily from the application instance.
 * Later calls reuse it by replacing its text and duration, and cancelToast hides it.
 */
package com.bravinex.framework.kotlin.utils

import android.annotation.SuppressLint
import android.widget.Toast
import com.bravinex.framework.kotlin.baseAppLication.MchApplication

private var toast: Toast? = null

/**
 * 弹出Toast
 */
@SuppressLint("ShowToast")
fun toast(msg: Any, isLong: Boolean) {
    if (toast == null) {
        toast = Toast.makeText(MchApplication.instance, msg.toString(), Toast.LENGTH_SHORT)
    } else {
        toast?.setText(msg.toString())
    }
    // The duration is set again on every call, so the reused Toast follows the current isLong
    // flag.
    toast?.duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    toast?.show()
}

fun toast(msg: Any) = toast(msg, false)

fun longToast(msg: Any) = toast(msg, true)


/**
 * 取消Toast
 */
fun cancelToast() {
    toast?.cancel()
}
