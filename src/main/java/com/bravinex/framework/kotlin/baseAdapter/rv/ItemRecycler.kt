package com.bravinex.framework.kotlin.baseAdapter.rv

/**
 *  RecyclerView 多布局的基本接口，
 *
 * 多布局唯一标记
 */
interface ItemRecycler {
    /**
     * Marks one layout, so items with equal values share a layout.
     */
    val viewType: Int
}
