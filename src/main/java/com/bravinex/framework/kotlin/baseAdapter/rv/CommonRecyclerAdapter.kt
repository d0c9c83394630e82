/*
 * Single-layout adapter: every view type inflates the same layout id, and an optional DSL lambda
 * supplies the create and bind callbacks. At each create and each bind, the lambda is re-run on a
 * new RecyclerItemBuilder. The resulting callback receives the holder plus either this adapter or
 * the item at the bound position.
 */
package com.bravinex.framework.kotlin.baseAdapter.rv

import android.content.Context
import com.bravinex.framework.kotlin.dslBuilder.RecyclerItemBuilder

/**
 * RecyclerView  单布局版本
 *
 * @param recyclerBuilder 在可以拿到ViewHolder时回调
 */

class CommonRecyclerAdapter<T> : BaseRecyclerAdapter<T> {

    private val mLayoutId: Int
    private val recyclerBuilder: ((RecyclerItemBuilder<T>.() -> Unit)?)

    /**
     * Delegates to the other constructor first, then loads the initial list through setData.
     */
    constructor(context: Context, layoutId: Int, mData: List<T>, recyclerBuilder: ((RecyclerItemBuilder<T>.() -> Unit)?) = null) : this(context, layoutId, recyclerBuilder) {
        setData(mData)
    }

    /**
     * @param recyclerBuilder 在可以拿到ViewHolder时回调
     */
    constructor(context: Context, layoutId: Int, recyclerBuilder: ((RecyclerItemBuilder<T>.() -> Unit)?) = null) : super(context) {
        mLayoutId = layoutId
        this.recyclerBuilder = recyclerBuilder
    }

    override fun getLayoutId(viewType: Int): Int {
        return mLayoutId
    }

    override fun createHolder(holder: RecyclerViewHolder, viewType: Int) {
        // With no lambda, holders are inflated and bound with nothing filled in.
        recyclerBuilder?.apply {
            val builder = RecyclerItemBuilder<T>()
            recyclerBuilder.invoke(builder)
            builder.onCreateHolder?.invoke(holder, this@CommonRecyclerAdapter)
        }
    }

    override fun bindHolder(holder: RecyclerViewHolder, position: Int) {
        recyclerBuilder?.apply {
            val builder = RecyclerItemBuilder<T>()
            recyclerBuilder.invoke(builder)
            // The item comes from getData() at the position being bound.
            builder.onBindHolder?.invoke(holder, getData()[position], position)
        }
    }
}
