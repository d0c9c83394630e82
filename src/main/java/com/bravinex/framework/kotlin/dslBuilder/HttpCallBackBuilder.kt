/*
 * Generic holder for a success handler receiving a T result and a failure handler receiving a
 * String; each setter overwrites the stored lambda.
 */
package com.bravinex.framework.kotlin.dslBuilder

class HttpCallBackBuilder<T> {
    var mSuccess: ((result: T) -> Unit)? = null
    var mFailure: ((String) -> Unit)? = null

    fun success(action: (result: T) -> Unit) {
        mSuccess = action
    }

    fun failure(action: (String) -> Unit) {
        mFailure = action
    }

}
