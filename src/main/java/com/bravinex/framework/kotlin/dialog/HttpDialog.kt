/*
 * Shows a loading dialog that can't be cancelled while an RxJava task runs. Building it inflates
 * the progress layout and runs MchView's hooks in order: find the title view, build and size the
 * Dialog, then attach the Back key handler. The Back key disposes the stored task and closes the
 * dialog.
 */
package com.bravinex.framework.kotlin.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface.OnKeyListener
import android.view.Gravity
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView

import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.baseView.MchView
import com.bravinex.framework.kotlin.utils.MchCommon
import com.bravinex.framework.kotlin.utils.getScreenWidth

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Http访问Dialog
 */
class HttpDialog(mActivity: Activity) : MchView(mActivity) {
    private lateinit var mDialog: Dialog// 对话框
    private var loadingTitle: TextView? = null// 加载标题
    /**
     * Set by the caller, and disposed by the Back key if still active.
     */
    var disposable: Disposable? = null

    init {
        init(R.layout.view_dialog_progress)
    }

    override fun initData() {
    }

    override fun initView() {
        loadingTitle = findViewById(R.id.loading_title) as TextView
    }

    override fun initViewData() {
        mDialog = Dialog(activity, R.style.dialog)
        mDialog.setContentView(view)
        // 不能取消
        mDialog.setCancelable(false)
        val dialogWindow = mDialog.window!!
        // Width is four fifths of the screen in integer math; for example, 1080 gives 864.
        dialogWindow.setLayout(getScreenWidth() * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialogWindow.setGravity(Gravity.CENTER)
    }

    override fun initViewListener() {
        mDialog.setOnKeyListener(OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) if (event.action == KeyEvent.ACTION_DOWN) {
                if (disposable != null && !disposable!!.isDisposed) {
                    disposable!!.dispose()
                }
                dismiss()
            }
            // Returning false leaves the key event unconsumed.
            false
        })
    }

    override fun initCreate() {
    }

    /**
     * 设置标题
     */
    fun setLoadingTitle(title: String) {
        // Titles that MchCommon.isEmpty rejects are ignored, so the current text stays.
        if (!MchCommon.isEmpty(title)) {
            loadingTitle!!.text = title
        }
    }

    /**
     * 显示
     */
    fun showDialog() {
        mDialog.show()
    }

    /**
     * 消失
     */
    fun dismiss() {
        mDialog.dismiss()
    }
}
