/*
 * Groups five optional lambdas for an asynchronous task: start, a thread step returning T, a UI
 * step taking a nullable T, completion, and error with a nullable String. Only the thread step
 * returns a value; each setter overwrites its field.
 */
package com.bravinex.framework.kotlin.dslBuilder

class RxAsyncTaskCallBack<T> {

    var mOnStartListener: (() -> Unit)? = null
    var mOnThreadListener: (() -> T)? = null
    var mOnUiListener: ((T?) -> Unit)? = null
    var mOnCompletedListener: (() -> Unit)? = null
    var mOnErrorListener: ((String?) -> Unit)? = null

    fun onStart(listener: () -> Unit) {
        mOnStartListener = listener
    }

    fun onThread(listener: () -> T) {
        mOnThreadListener = listener
    }

    fun onUi(listener: (T?) -> Unit) {
        mOnUiListener = listener
    }

    fun onCompleted(listener: () -> Unit) {
        mOnCompletedListener = listener
    }

    fun onError(listener: (String?) -> Unit) {
        mOnErrorListener = listener
    }


}
