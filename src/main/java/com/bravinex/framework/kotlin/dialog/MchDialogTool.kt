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
            // Does nothing if no dialog is stored or it is not showing.
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
            }
        }
    }
}
