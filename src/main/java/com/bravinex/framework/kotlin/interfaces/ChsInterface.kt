package com.bravinex.framework.kotlin.interfaces

/**
 * Screen hooks: getContentViewLayoutID returns a layout resource id, and the init methods split
 * setup into steps.
 */
interface ChsInterface{
    /**
     * 获取当前layout_id
     */
    fun getContentViewLayoutID(): Int

    /**
     * 初始化Activity  intent，bundle 参数
     */
    fun initCreate()

    /**
     * 初始化数据
     */
    fun initData()

    /**
     * 初始化监听器
     */
    fun initListener()
}
