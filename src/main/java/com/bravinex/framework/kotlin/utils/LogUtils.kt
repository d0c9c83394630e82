/*
 * Forwards messages to android.util.Log at four levels, under the default tag "myLog", only while
 * the global logTag flag stays true.
 */
package com.bravinex.framework.kotlin.utils

import android.util.Log

/**
 * Setting this false silences every logCat call.
 */
var logTag = true

fun logCatE(msg: String, tag: String = "myLog") {
    if (logTag) {
        Log.e(tag, msg)
    }

}

fun logCatI(msg: String, tag: String = "myLog") {
    if (logTag) {
        Log.i(tag, msg)
    }

}


fun logCatD(msg: String, tag: String = "myLog") {
    if (logTag) {
        Log.d(tag, msg)
    }

}

fun logCatW(msg: String, tag: String = "myLog") {
    if (logTag) {
        Log.w(tag, msg)
    }

}
