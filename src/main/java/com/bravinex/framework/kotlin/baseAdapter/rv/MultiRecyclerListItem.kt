package com.bravinex.framework.kotlin.baseAdapter.rv

/**
 * Desc:  List嵌套
 *
 * @param data 子数据
 * @param viewType
 */

class MultiRecyclerListItem<T>(data: List<T>, override val viewType: Int) : ItemRecycler {
    /**
     * This is a var so the nested child list can be replaced after construction.
     */
    var data: List<T> = data
}
