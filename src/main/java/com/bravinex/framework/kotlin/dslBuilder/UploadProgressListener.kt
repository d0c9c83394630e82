/*
 * Stores one optional progress lambda taking current and total byte counts; onProgress replaces
 * it.
 */
package com.bravinex.framework.kotlin.dslBuilder

class UploadProgressListener {
    var mProgress: ((currentBytes: Long, totalBytes: Long) -> Unit)? = null

    fun onProgress(listener: (currentBytes: Long, totalBytes: Long) -> Unit) {
        mProgress = listener
    }
}
