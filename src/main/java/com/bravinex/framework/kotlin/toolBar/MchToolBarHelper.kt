/*
 * Builds a screen whose root is a CoordinatorLayout inflated from modelview_group, then adds a
 * caller's layout and optionally a Toolbar to it. The init block creates that container before any
 * secondary constructor body runs, so both can call addView on contentView. The three-argument
 * constructor sets the user view's top margin from the theme and then adds the toolbar. The
 * two-argument one adds the user view with no margin and no toolbar.
 */
package com.bravinex.framework.kotlin.toolBar

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bravinex.framework.kotlin.R

/**
 * 构造Toolbar相关xml实现
 */
class MchToolBarHelper(context: Context) {
    private val mContext: Context
    private val mInflater: LayoutInflater
    /**
     * Assigned in init, so it is ready before either secondary constructor adds views.
     */
    lateinit var contentView: CoordinatorLayout
    private var mUserView: View? = null
    var toolBar: Toolbar? = null
    /**
     * Set only by the three-argument constructor; true forces the user view's top margin to zero.
     */
    private var statusTag = false

    private fun initContentView() {
        //主容器
        contentView = mInflater.inflate(R.layout.modelview_group, null) as CoordinatorLayout
    }

    private fun initToolBar() {
        //toolbar工具
        val root = mInflater.inflate(R.layout.modelview_toolbar, contentView)
        toolBar = root.findViewById(R.id.toolbar)
    }

    @SuppressLint("ResourceType")
    private fun initUserView(id: Int) {
        //获取自己布局
        mUserView = mInflater.inflate(id, null)
        val params = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        //处理覆盖默认标题
        val ta = mContext.theme.obtainStyledAttributes(ATTRS)
        val overlay = ta.getBoolean(0, false)
        val toolBarSize = ta.getDimension(
            1, mContext.resources
                .getDimension(R.dimen.abc_action_bar_default_height_material).toInt().toFloat()
        ).toInt()
        ta.recycle()
        if (statusTag) {
            params.topMargin = 0
        } else {
            // Example: with overlay false and an actionBarSize of 56dp, the margin is 56dp in
            // pixels, leaving room for the toolbar. Without that attribute, the material default
            // height, cut to whole pixels, is used.
            params.topMargin = if (overlay) 0 else toolBarSize
        }
        contentView.addView(mUserView, params)
    }

    constructor(context: Context, layoutId: Int) : this(context) {
        mUserView = mInflater.inflate(layoutId, null)
        val params = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        contentView.addView(mUserView, params)
    }

    constructor(context: Context, layoutId: Int, status: Boolean) : this(context) {
        statusTag = status
        initUserView(layoutId)
        // Runs after initUserView, so the toolbar is the later child and is drawn over the user
        // view.
        initToolBar()
    }

    companion object {
        private val ATTRS = intArrayOf(
            R.attr.windowActionBarOverlay  //是否覆盖默认标题栏透明
            , R.attr.actionBarSize
        ) //标题栏高度
    }

    init {
        mInflater = LayoutInflater.from(context)
        mContext = context
        //初始化整个内容
        initContentView()
    }
}
