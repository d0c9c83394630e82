/*
 * Keeps a success handler taking a Bitmap and a failure handler taking a Glide GlideException.
 * Both are null until set, and setting one again replaces it.
 */
package com.bravinex.framework.kotlin.dslBuilder

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.GlideException

class DownloadCallBackBuilder {
    var mSuccess: ((Bitmap) -> Unit)? = null
    var mFailure: ((GlideException) -> Unit)? = null

    fun onSuccess(action: ((Bitmap) -> Unit)) {
        mSuccess = action
    }

    fun onFailure(action: ((GlideException) -> Unit)) {
        mFailure = action
    }

}
