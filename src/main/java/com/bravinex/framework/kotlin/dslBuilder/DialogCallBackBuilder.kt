/*
 * Stores optional cancel and confirm lambdas, both null until their setter runs; a later call to
 * either setter overwrites the earlier lambda.
 */
package com.bravinex.framework.kotlin.dslBuilder

class DialogCallBackBuilder {
    var mCancelCallBackAction: (() -> Unit)? = null
    var mConfirmCallBackAction: (() -> Unit)? = null

    //取消
    fun onCancelCallBack(action: () -> Unit) {
        mCancelCallBackAction = action
    }

    //确认
    fun onConfirmCallBack(action: () -> Unit) {
        mConfirmCallBackAction = action
    }


}
