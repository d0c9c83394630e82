/*
 * Gathers three optional download handlers: progress with two Long values, completion with a
 * DownloadInfoBean, and error with a Throwable. Each setter only stores its lambda, so the last
 * one registered for an event is the one kept.
 */
package com.bravinex.framework.kotlin.dslBuilder

import com.bravinex.framework.kotlin.download.DownloadInfoBean

class DownloadListener {
    var mDownloadProgress: ((Long, Long) -> Unit)? = null

    var mComplete: ((DownloadInfoBean) -> Unit)? = null
    var mError: ((Throwable) -> Unit)? = null

    fun onProgress(action: ((Long, Long) -> Unit)) {
        mDownloadProgress = action
    }

    fun onComplete(action: ((DownloadInfoBean) -> Unit)) {
        mComplete = action
    }

    fun onError(action: ((Throwable) -> Unit)) {
        mError = action
    }
}
