package com.bravinex.framework.kotlin.loadingView

import android.content.Context
import android.view.View

/**
 * Swaps one status layout into or out of a root view. When addTag is true, loadingView is shown;
 * when false, the current status view is removed.
 */
interface IVaryViewHelper {

    /**
     * 从父布局中移除当前View,并添加新view
     */
    fun showLayout(loadingView: View, addTag: Boolean)

    /**
     * 获取最外层原始View
     *
     * @return view
     */
    val view: View

    /**
     * 用View填充一个新的布局
     *
     * @param layoutId -布局ID
     * @return view
     */
    fun inflate(layoutId: Int): View

    fun getContext(): Context

    /**
     * 显示view替换前View
     */
    fun restoreView()

    /**
     * May be null; VaryViewHelper always returns null.
     */
    fun getCurrentLayout(): View?
}
