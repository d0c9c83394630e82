package com.bravinex.framework.kotlin.pullRefresh

/**
 * State callbacks for a pull-to-refresh header or footer, called as the pull moves, releases and
 * completes.
 */
interface CanRefresh {
    /**
     * 进入时回复原始状态
     */
    fun onReset()

    /**
     * 当刷新布局初始化完毕，可准备刷新时调用
     */
    fun onPrepare()

    /**
     * 当手指松开的时候，正在刷新中
     */
    fun onRelease()

    /**
     * 刷新结束
     */
    fun onComplete()

    /**
     * 下拉过程中改变百分比
     *
     * @param  							currentPercent已经滑动的百分比
     */
    fun onPositionChange(currentPercent: Float)

    /**
     * 是否是头部 或者底部
     * @param isHeader
     */
    fun setIsHeaderOrFooter(isHeader: Boolean)


}
