/*
 * Collects four optional RecyclerView interaction handlers: item click, item long click, child
 * click and child long click, all typed by the item data T. Item handlers get the
 * RecyclerViewHolder, the data and its position; child handlers also get the clicked View. Every
 * field starts null and each setter overwrites it, so only the latest handler per event is kept.
 */
package com.bravinex.framework.kotlin.dslBuilder

import android.view.View
import com.bravinex.framework.kotlin.baseAdapter.rv.RecyclerViewHolder

class RecyclerClickBuilder<T> {
    //Item点击监听方法
    var onItemClickListener: ((holderHelper: RecyclerViewHolder, mData: T, position: Int) -> Unit)? =
        null

    //Item长按监听
    var onItemLongClickListener: ((holderHelper: RecyclerViewHolder, mData: T, position: Int) -> Unit)? =
        null

    /**
     * Assigns the same public var that callers can also set directly, so both ways have the same
     * effect.
     */
    fun onItemClick(action: ((holderHelper: RecyclerViewHolder, mData: T, position: Int) -> Unit)) {
        onItemClickListener = action
    }

    fun onItemLongClick(action: ((holderHelper: RecyclerViewHolder, mData: T, position: Int) -> Unit)) {
        onItemLongClickListener = action
    }

    //子item点击监听
    var onItemChildClickListener: ((holderHelper: RecyclerViewHolder, view: View, mData: T, position: Int) -> Unit)? =
        null

    //子item长按监听
    var onItemChildLongClickListener: ((holderHelper: RecyclerViewHolder, view: View, mData: T, position: Int) -> Unit)? =
        null

    /**
     * Child handlers differ from item handlers only by the extra View argument telling which child
     * view was clicked.
     */
    fun onItemChildClick(action: ((holderHelper: RecyclerViewHolder, view: View, mData: T, position: Int) -> Unit)) {
        onItemChildClickListener = action
    }

    fun onItemChildLongClick(action: ((holderHelper: RecyclerViewHolder, view: View, mData: T, position: Int) -> Unit)) {
        onItemChildLongClickListener = action
    }
}
