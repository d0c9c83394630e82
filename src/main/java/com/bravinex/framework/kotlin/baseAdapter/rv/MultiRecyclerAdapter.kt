/*
 * Renders rows of several layouts from one list by matching each data item's viewType against the
 * RecyclerItem configs. getItemViewType reads the type from the data, and getLayoutId,
 * createHolder and bindHolder each scan mListItems for that type. The config's DSL lambda is
 * applied to a fresh RecyclerItemBuilder on every create and bind.
 */
package com.bravinex.framework.kotlin.baseAdapter.rv

import android.content.Context
import com.bravinex.framework.kotlin.dslBuilder.RecyclerItemBuilder

class MultiRecyclerAdapter<T : ItemRecycler>(context: Context,
                                             private val mListItems: Array<out RecyclerItem<T>>) : BaseRecyclerAdapter<T>(context) {

    constructor(context: Context, mData: List<T>, vararg listItem: RecyclerItem<T>) : this(context, listItem) {
        setData(mData)
    }

    override fun getLayoutId(viewType: Int): Int {
        // Stays -1 if no config has this viewType. If several configs share a type, the last one
        // wins because forEach keeps overwriting: with types 1, 2, 1, type 1 uses the third
        // layout.
        var layoutId = -1
        mListItems.forEach {
            if (it.viewType == viewType) {
                layoutId = it.layoutId
            }
        }
        return layoutId
    }

    override fun getItemViewType(position: Int): Int {
        return getData()[position].viewType
    }

    override fun createHolder(holder: RecyclerViewHolder, viewType: Int) {
        mListItems.forEach {
            if (it.viewType == viewType) {
                it.recyclerBuilder?.apply {
                    val builder = RecyclerItemBuilder<T>().apply(this)
                    // The adapter itself is passed so that create callbacks can reach it.
                    builder.onCreateHolder?.invoke(holder, this@MultiRecyclerAdapter)
                }
            }
        }
    }

    override fun bindHolder(holder: RecyclerViewHolder, position: Int) {
        mListItems.forEach {
            // The type is read from the item at this position, so the matching config's bind
            // callback gets that item.
            if (it.viewType == getItemViewType(position)) {
                it.recyclerBuilder?.apply {
                    val builder = RecyclerItemBuilder<T>().apply(this)
                    builder.onBindHolder?.invoke(holder, getData()[position], position)
                }
            }
        }
    }
}
