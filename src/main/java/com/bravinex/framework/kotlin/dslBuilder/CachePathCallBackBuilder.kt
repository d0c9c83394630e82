/*
 * Holds optional success and failure callbacks, the success one taking a String; each setter
 * replaces the previously stored lambda.
 */
package com.bravinex.framework.kotlin.dslBuilder

class CachePathCallBackBuilder {
    var mSuccess: ((String) -> Unit)? = null
    var mFailure: (() -> Unit)? = null

    fun onSuccess(action: ((String) -> Unit)) {
        mSuccess = action
    }

    fun onFailure(action: (() -> Unit)) {
        mFailure = action
    }

}
