/*
 * Builds the page's state screens (loading, prompt, network error, error and empty) by inflating a
 * layout, filling in its text and icon, and passing it to an IVaryViewHelper with addTag true.
 * restore asks the helper to take the state view away again. Every show call inflates a fresh
 * view, so with VaryViewHelper each new state replaces the one shown before. When a click listener
 * is given, the whole state view becomes clickable and takes focus, for example to retry a
 * request.
 */
package com.bravinex.framework.kotlin.loadingView

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.utils.MchCommon

/***** 这个类 用来重定义 页面 五个状态的布局*/
class VaryViewHelperController {

    /**
     * Either a VaryViewHelper wrapping a host view or a helper supplied by the caller, so the way
     * state views are inserted can be swapped.
     */
    private val helper: IVaryViewHelper

    constructor(view: View) {
        this.helper = VaryViewHelper(view)
    }

    constructor(helper: IVaryViewHelper) {
        this.helper = helper

    }

    fun showLoading(msg: String?) {
        val layout = helper.inflate(R.layout.loading)
        // A null msg keeps the loading layout's default text, while an empty string is still set
        // and blanks it.
        msg?.let {
            val tvMsg = layout.findViewById<TextView>(R.id.loading_msg)
            tvMsg.setText(msg)
        }
        helper.showLayout(layout, true)
    }

    @JvmOverloads
    fun showPrompt(imageID: Int, msg: String = "", onClickListener: View.OnClickListener? = null) {
        val layout = helper.inflate(R.layout.message)
        val tvMsg = layout.findViewById<TextView>(R.id.message_info)
        // An empty message hides the text view entirely. Unlike showError and showEmpty, there is
        // no default string here.
        if (MchCommon.isEmpty(msg)) {
            tvMsg.visibility = View.GONE
        }else{
            tvMsg.visibility = View.VISIBLE
            tvMsg.text = msg
        }

        val ivMsg = layout.findViewById<ImageView>(R.id.message_icon)
        ivMsg.setImageResource(imageID)
        onClickListener?.let {
            // The state view is made focusable and given focus so it can take key input.
            // setFilterTouchesWhenObscured drops touches while another window covers the view.
            layout.setFocusable(true)
            layout.setFilterTouchesWhenObscured(true)
            layout.requestFocus()
            layout.setOnClickListener(onClickListener)
        }
        helper.showLayout(layout, true)
    }

    fun showNetworkError(onClickListener: View.OnClickListener?) {
        val layout = helper.inflate(R.layout.message)
        val tvMsg = layout.findViewById<TextView>(R.id.message_info)
        // The text is always the fixed no-network string, and the icon is always ic_exception.
        tvMsg.text = helper.getContext().resources.getString(R.string.common_no_network_msg)
        val ivMsg = layout.findViewById<ImageView>(R.id.message_icon)
        ivMsg.setImageResource(R.drawable.ic_exception)
        onClickListener?.let {
            layout.setFocusable(true)
            layout.setFilterTouchesWhenObscured(true)
            layout.requestFocus()
            layout.setOnClickListener(onClickListener)
        }
        helper.showLayout(layout, true)
    }

    fun showError(errorMsg: String, onClickListener: View.OnClickListener?) {
        val layout = helper.inflate(R.layout.message)
        val tvMsg = layout.findViewById<TextView>(R.id.message_info)
        // A non-empty errorMsg is shown as given, otherwise common_error_msg is used. showEmpty
        // follows the same rule with common_empty_msg.
        if (!MchCommon.isEmpty(errorMsg)) {
            tvMsg.text = errorMsg
        } else {
            tvMsg.text = helper.getContext().resources.getString(R.string.common_error_msg)
        }
        val ivMsg = layout.findViewById<ImageView>(R.id.message_icon)
        ivMsg.setImageResource(R.drawable.ic_error)
        onClickListener?.let {
            layout.setFocusable(true)
            layout.setFilterTouchesWhenObscured(true)
            layout.requestFocus()
            layout.setOnClickListener(onClickListener)
        }
        helper.showLayout(layout, true)
    }

    fun showEmpty(emptyMsg: String, onClickListener: View.OnClickListener?) {
        val layout = helper.inflate(R.layout.message)
        val tvMsg = layout.findViewById<TextView>(R.id.message_info)
        if (!MchCommon.isEmpty(emptyMsg)) {
            tvMsg.text = emptyMsg
        } else {
            tvMsg.text = helper.getContext().resources.getString(R.string.common_empty_msg)
        }
        val ivMsg = layout.findViewById<ImageView>(R.id.message_icon)
        // This is the same icon as showNetworkError, whereas showError uses ic_error.
        ivMsg.setImageResource(R.drawable.ic_exception)
        onClickListener?.let {
            layout.setFocusable(true)
            layout.setFilterTouchesWhenObscured(true)
            layout.requestFocus()
            layout.setOnClickListener(onClickListener)
        }
        helper.showLayout(layout, true)
    }

    fun restore() {
        // With VaryViewHelper this removes the current state view, and it does nothing when no
        // state view is shown.
        helper.restoreView()
    }
}
