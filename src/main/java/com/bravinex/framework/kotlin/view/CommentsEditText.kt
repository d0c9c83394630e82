/*
 * An EditText that tells an optional listener when Back is pressed, during pre-IME dispatch,
 * before the input method handles the key.
 */
package com.bravinex.framework.kotlin.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

/**
 * Bottom評論
 */
@SuppressLint("AppCompatCustomView")
class CommentsEditText @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.editTextStyle) : EditText(context, attrs, defStyle) {


    var editTextCallbacks: EditTextCallbacks? = null

    /**
     * 重写该方法，当输入法隐藏时触发
     * @param event
     * @return
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        // Only ACTION_UP triggers the callback, so one Back press calls it once. With no listener
        // set, nothing extra happens.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && editTextCallbacks != null) {
            editTextCallbacks!!.editTextCallback()
        }
        // The event is always passed on, so the callback never consumes Back.
        return super.dispatchKeyEventPreIme(event)
    }


    interface EditTextCallbacks {
        /**
         * 逻辑处理
         */
        fun editTextCallback()
    }
}
