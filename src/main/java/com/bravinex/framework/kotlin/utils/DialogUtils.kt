/*
 * Shows loading and confirmation dialogs from a Context. Both progress helpers share one slot,
 * MchDialogTool.mDialog: each calls MchDialogTool.dismiss(), stores a new non-cancelable Dialog
 * with the progress layout, then shows it. showHttpDialog also lets the back key end an Rx
 * request. showConfirmDialogs does not use that slot and runs DSL callbacks on button clicks.
 */
package com.bravinex.framework.kotlin.utils

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView

import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.dialog.MchDialogTool
import com.bravinex.framework.kotlin.dslBuilder.DialogCallBackBuilder

import io.reactivex.rxjava3.disposables.Disposable

@SuppressLint("InflateParams")
fun Context.showHttpDialog(disposable: Disposable? = null, title: String? = null) {
    // Called before the slot is overwritten, while the previous dialog is still referenced.
    MchDialogTool.dismiss()
    MchDialogTool.mDialog = Dialog(this, R.style.progressDialog)
    val viewDialog = LayoutInflater.from(this).inflate(R.layout.view_dialog_progress, null)
    // A null or blank title keeps the layout's default text.
    if (!title.isNullOrBlank()) {
        viewDialog.findViewById<TextView>(R.id.loading_title).apply {
            text = title
        }
    }
    MchDialogTool.mDialog?.let {
        it.setContentView(viewDialog)
        it.setCancelable(false)
        val dialogWindow = it.window!!
        // Width is four fifths of getScreenWidth(), e.g. 1080 gives 864; height wraps content.
        dialogWindow.setLayout(getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT)
        // Because the dialog is not cancelable, back does not close it by itself; on back's
        // ACTION_DOWN the request is disposed first, then the dialog dismissed.
        it.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    //关闭请求
                    disposable?.let { mDisposable ->
                        if (!mDisposable.isDisposed) {
                            mDisposable.dispose()
                        }
                    }
                    //关闭Dialog
                    it.dismiss()
                }
            }
            // Returning false leaves the event unconsumed for other key handling.
            return@setOnKeyListener false
        }
        it.show()
    }
}

fun Context.showProgressDialog(title: String? = null) {
    MchDialogTool.dismiss()
    MchDialogTool.mDialog = Dialog(this, R.style.progressDialog)
    val view = LayoutInflater.from(this).inflate(R.layout.view_dialog_progress, null)
    // Same as showHttpDialog except emptiness uses MchCommon.isEmpty and no back handling is
    // attached, so back cannot close it.
    if (!MchCommon.isEmpty(title)) {
        view.findViewById<TextView>(R.id.loading_title).apply {
            text = title
        }
    }
    MchDialogTool.mDialog?.let {
        it.setContentView(view)
        it.setCancelable(false)
        val dialogWindow = it.window!!
        dialogWindow.setLayout(getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT)
        if (MchDialogTool.mDialog != null && !it.isShowing) {
            it.show()
        }
    }
}

fun Context.showConfirmDialogs(
    tile: String = "提示",
    message: String,
    ok: String? = "确认",
    no: String? = "取消",
    mListener: (DialogCallBackBuilder.() -> Unit)? = null,
    cancelable: Boolean = false
) {
    val mDialog = AlertDialog.Builder(this)
    mDialog.setTitle(tile)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(ok) { dialog, which ->
            mListener?.let {
                // The DSL block runs on a new builder per click, and only the confirm action is
                // invoked.
                val builder = DialogCallBackBuilder()
                it.invoke(builder)
                builder.mConfirmCallBackAction?.invoke()
            }
            dialog.dismiss()
        }
    // The cancel button is added only when MchCommon.isEmpty says no is not empty.
    if (!MchCommon.isEmpty(no)) {
        mDialog.setNegativeButton(no) { dialog, which ->
            mListener?.let {
                val builder = DialogCallBackBuilder()
                it.invoke(builder)
                builder.mCancelCallBackAction?.invoke()
            }
            dialog.dismiss()
        }
    }
    mDialog.create()
    mDialog.show()
}
