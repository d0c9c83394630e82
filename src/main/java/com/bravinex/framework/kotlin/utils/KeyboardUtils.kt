package com.bravinex.framework.kotlin.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 快速弹出键盘
 */
fun Context.showSoftInput(view: View = View(this)) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The default View is never attached or focused, so an activity's focused view is used instead.
    imm.showSoftInput(view.takeIf { it.windowToken != null } ?: (this as? Activity)?.currentFocus ?: view, InputMethodManager.SHOW_FORCED)
}

/***
 * 快速隐藏键盘
 */
fun Context.hideSoftInput(view: View = View(this)) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The default View has no window token, so an activity's own window token is used instead.
    imm.hideSoftInputFromWindow(view.windowToken ?: (this as? Activity)?.window?.decorView?.windowToken, 0)
}

/**
 * 隐藏键盘 点击屏幕空白区域
 */
fun Activity.hintKeyBoard() {
    //拿到InputMethodManager
    val imm = this
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //如果window上view获取焦点 && view不为空
    if (imm.isActive && this.currentFocus != null) {
        //拿到view的token 不为空
        this.currentFocus?.windowToken?.let {
            //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示
            imm.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}

/**
 * 显示键盘
 */
fun Context.toggleSoftInput() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides the keyboard when it is shown, otherwise shows it.
    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0)
}

/**
 * 判断当前键盘是否是弹出状态
 */
fun Context.isKeyBoard(): Boolean {
    // The window's IME insets tell whether the keyboard is shown; a context without a window has none.
    val decorView = (this as? Activity)?.window?.decorView ?: return false
    return ViewCompat.getRootWindowInsets(decorView)?.isVisible(WindowInsetsCompat.Type.ime()) == true
}

/**
 * 设置该映射, 是为了防止当前界面的View（包括ViewPager）获取焦点的时候,键盘自动弹出的情况
 */
fun Activity.banAutomaticPopupInput() {
    // The keyboard stays hidden when this window gains focus.
    this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
}
