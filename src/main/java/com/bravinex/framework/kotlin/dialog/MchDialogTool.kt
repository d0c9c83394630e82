package com.bravinex.framework.kotlin.dialog

import android.app.Dialog

/**
 * 弹出窗
 */

class MchDialogTool {
    companion object {
        var mDialog: Dialog? = null
        /**
         * 消失
         */
        fun dismiss() {
            // Dismisses the stored dialog if it is showing, then drops the reference so
            // the dialog and its screen can be freed.
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }
            mDialog = null
        }
    }
}
