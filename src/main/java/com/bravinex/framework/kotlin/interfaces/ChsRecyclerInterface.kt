package com.bravinex.framework.kotlin.interfaces

import com.bravinex.framework.kotlin.baseAdapter.rv.RecyclerViewHolder

/**
 * getLayoutId maps each view type to a layout resource. createHolder receives the view type and
 * bindHolder the adapter position.
 */
interface ChsRecyclerInterface {

    /**
     * 获取布局id
     * @param viewType 布局类型
     * @return Int
     */
    fun getLayoutId(viewType: Int): Int

    /**
     * 布局创建
     * @param holder RecyclerViewHolder
     * @param viewType Int
     */
    fun createHolder(holder: RecyclerViewHolder, viewType: Int)

    /**
     *  布局绑定
     * @param holder RecyclerViewHolder
     * @param position Int
     */
    fun bindHolder(holder: RecyclerViewHolder, position: Int)

}
