/*
 * Maps a throwable from a network call to a short Chinese message for display, using its own
 * message when no case matches.
 */
package com.bravinex.framework.kotlin.utils

import retrofit2.HttpException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

fun Throwable.httpThrowableToString(): String? {
    var msg: String? = this.message
    try {
        // Branches are tried in order; HttpException is a RuntimeException, so it must precede
        // that branch, and other RuntimeExceptions get the generic network text.
        msg = when (this) {
            is SocketTimeoutException -> {
                "请求连接超时"
            }
            is ConnectException -> {
                "网络连接超时"
            }
            is SSLHandshakeException -> {
                "安全证书异常"
            }
            is HttpException -> {
                // E.g. 504 gives the network text, 404 the missing-address text, 500 the generic
                // failure.
                when (code()) {
                    504 -> {
                        "网络异常，请检查您的网络状态"
                    }
                    404 -> {
                        "请求的地址不存在"
                    }
                    else -> {
                        "请求失败"
                    }
                }
            }
            is UnknownHostException -> {
                "域名解析失败,请检查网络连接"
            }
            is RuntimeException -> {
                "网络异常，请检查您的网络状态"
            }
            else -> {
                // This is null when the throwable carries no message.
                this.message
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return msg
}
