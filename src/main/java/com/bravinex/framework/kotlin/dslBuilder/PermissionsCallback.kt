/*
 * Holds an optional granted handler and a denied handler that receives a mutable list of strings;
 * each setter replaces any previous lambda.
 */
package com.bravinex.framework.kotlin.dslBuilder

class PermissionsCallback {

    var mGranted: (() -> Unit)? = null
    var mDenied: ((MutableList<String>) -> Unit)? = null

    fun onGranted(action: () -> Unit) {
        mGranted = action
    }

    fun onDenied(action: (MutableList<String>) -> Unit) {
        mDenied = action
    }

}
