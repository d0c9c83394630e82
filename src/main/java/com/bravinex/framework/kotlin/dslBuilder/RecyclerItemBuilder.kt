/*
 * Holds two optional lambdas for RecyclerView rows: one receiving a RecyclerViewHolder together
 * with the BaseRecyclerAdapter of T, and one receiving the holder, one item of T and its position.
 * Setting either replaces the previous lambda.
 */
package com.bravinex.framework.kotlin.dslBuilder

import com.bravinex.framework.kotlin.baseAdapter.rv.BaseRecyclerAdapter
import com.bravinex.framework.kotlin.baseAdapter.rv.RecyclerViewHolder

class RecyclerItemBuilder<T> {

    //在onCreateViewHolder方法中调用，然后你就可以使用holderHelper.itemView往Item中添加布局文件了
    var onCreateHolder: ((holderHelper: RecyclerViewHolder, mAdapter: BaseRecyclerAdapter<T>) -> Unit)? =
        null

    /**
     * The adapter is passed alongside the holder, so the creation lambda can reach the adapter as
     * well as the new holder.
     */
    fun createHolder(action: ((holderHelper: RecyclerViewHolder, mAdapter: BaseRecyclerAdapter<T>) -> Unit)) {
        onCreateHolder = action
    }

    //在onBindViewHolder方法中调用，然后你会得到viewHolder、数据和position
    var onBindHolder: ((holderHelper: RecyclerViewHolder, mData: T, position: Int) -> Unit)? = null

    fun bindHolder(action: ((holderHelper: RecyclerViewHolder, mData: T, position: Int) -> Unit)) {
        onBindHolder = action
    }

}
