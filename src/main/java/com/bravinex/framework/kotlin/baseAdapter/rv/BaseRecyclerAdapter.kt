/*
 * Runs a RecyclerView adapter over an internal list. Subclasses supply the layout for each view
 * type and the create and bind steps, while this class owns the data and the click wiring. Click
 * handlers are gathered once through a builder DSL. They are attached to each holder as it is
 * created, and they look up the item by the holder's current adapter position when the click
 * happens. The add, remove and clear methods change the list and then send the matching item-level
 * notifications.
 */
package com.bravinex.framework.kotlin.baseAdapter.rv

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.bravinex.framework.kotlin.dslBuilder.RecyclerClickBuilder
import com.bravinex.framework.kotlin.interfaces.ChsRecyclerInterface

/**
 * RecyclerView  最基本版本。
 */

abstract class BaseRecyclerAdapter<T>(private val context: Context) : RecyclerView.Adapter<RecyclerViewHolder>(),
        ChsRecyclerInterface {

    /**
     * Backing list for every position lookup; getItemCount reads its size, so notifications must
     * agree with its state at each call.
     */
    private val mData: MutableList<T> = ArrayList()
    /**
     * Unset until setOnItemListener runs; every wiring path checks isInitialized first, so an
     * adapter with no listeners still works.
     */
    private lateinit var mListener: RecyclerClickBuilder<T>

    /**
     * 子条目的点击监听
     */
    fun setOnItemListener(listener: RecyclerClickBuilder<T>.() -> Unit): BaseRecyclerAdapter<T> {
        // Runs the caller's DSL on a fresh builder, and a second call replaces the earlier one.
        // Holders that were already created keep the handlers they got at creation, so set this
        // before holders are inflated.
        val builder = RecyclerClickBuilder<T>()
        listener.invoke(builder)
        mListener = builder
        return this
    }

    /**
     *  子控件的点击事件
     *
     * 需要在onCreateViewHolder中调用, 例：
     * val viewHolder = RecyclerViewHolder.getViewHolder(context, parent, layoutId)
     * addOnChildClickListener(viewHolder,R.id.id_child),
     * addOnChildLongClickListener(viewHolder,R.id.id_child)
     *
     */

    fun addOnChildClickListener(holder: RecyclerViewHolder, @IdRes viewId: Int): BaseRecyclerAdapter<T> {
        // Does nothing when no listener or no child-click handler is set, so calling it
        // unconditionally from createHolder is harmless.
        if (this::mListener.isInitialized) {
            mListener.onItemChildClickListener?.let {
                // The position is read at click time rather than at setup, so it stays correct
                // after inserts or removals. NO_POSITION, as while the item is being removed,
                // drops the click.
                holder.getView<View>(viewId).setOnClickListener { _ -> if (holder.adapterPosition != RecyclerView.NO_POSITION) it.invoke(holder, holder.getView<View>(viewId), getData()[holder.adapterPosition], holder.adapterPosition) }
            }
        }
        return this
    }

    /**
     *  子控件的长按事件
     *
     * 需要在onCreateViewHolder中调用, 例：
     * val viewHolder = RecyclerViewHolder.getViewHolder(context, parent, layoutId)
     * addOnChildClickListener(viewHolder,R.id.id_child),
     * addOnChildLongClickListener(viewHolder,R.id.id_child)
     *
     */
    fun addOnChildLongClickListener(holder: RecyclerViewHolder, @IdRes viewId: Int): BaseRecyclerAdapter<T> {
        if (this::mListener.isInitialized) {
            mListener.onItemChildLongClickListener?.let {
                holder.getView<View>(viewId).setOnLongClickListener { _ ->
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) it.invoke(holder, holder.getView<View>(viewId), getData()[holder.adapterPosition], holder.adapterPosition)
                    // Returning true consumes the long press, so the view's normal click does not
                    // also fire.
                    true
                }
            }
        }
        return this
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val viewHolder = RecyclerViewHolder.getViewHolder(context, parent, getLayoutId(viewType))
        if (this::mListener.isInitialized) {
            //item 点击事件
            mListener.onItemClickListener?.let { onItemClickListener ->
                viewHolder.itemView.setOnClickListener { if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) onItemClickListener.invoke(viewHolder, mData[viewHolder.adapterPosition], viewHolder.adapterPosition) }
            }
            //item长按事件
            mListener.onItemLongClickListener?.let { onItemLongClickListener ->
                viewHolder.itemView.setOnLongClickListener {
                    if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) onItemLongClickListener.invoke(viewHolder, mData[viewHolder.adapterPosition], viewHolder.adapterPosition)
                    true
                }
            }
        }
        // Runs after the item-level handlers are attached, so createHolder can add child listeners
        // or replace those handlers.
        createHolder(viewHolder, viewType)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    /**
     * Returns the live backing list itself, not a copy, so later add and remove calls show through
     * it.
     */
    fun getData(): List<T> {
        return mData
    }

    fun setData(data: List<T>) {
        clear()
        addAll(data)
    }

    fun clear() {
        // Must run before the list is cleared, since itemCount reads mData.size; with 5 items it
        // notifies removal of positions 0 to 4.
        notifyItemRangeRemoved(0, itemCount)
        this.mData.clear()
    }


    /**
     * 单个添加，
     * 局部刷新
     * @param index  默认为-1（添加的条目位于最后位置）
     *              添加条件为 index >= 0 && index <= mData.size
     */
    fun add(bean: T, index: Int = -1) {
        // -1 appends. Any other index outside 0..size inserts and notifies nothing.
        if (index == -1) mData.add(bean) else {
            // An index outside 0..size returns here, before any change or notification.
            if (index in 0..mData.size) mData.add(index, bean) else return
        }
        // Appending to a list of 3 gives size 4 and notifies position 3.
        notifyItemInserted(if (index == -1) mData.size - 1 else index)
    }

    /**
     * 局部刷新
     * 批量添加
     */
    fun addAll(listData: List<T>) {
        // The old size is the first new position: 3 items plus 2 added notifies 2 insertions
        // starting at 3.
        val oldCount = itemCount
        mData.addAll(listData)
        notifyItemRangeInserted(oldCount, listData.size)
    }

    /**
     * 单个删除
     * 局部刷新
     */
    fun remove(bean: T) {
        // indexOf picks the first equal element, so with duplicates only that one is removed.
        remove(mData.indexOf(bean))
    }

    /**
     * 删除[index]位置的条目，局部刷新
     */
    fun remove(index: Int) {
        mData.removeAt(index)
        notifyItemRemoved(index)
        // After the removal, nearby rows are rebound so views that depend on position refresh; at
        // index 0 with 5 items left, this rebinds positions 0 and 1.
        if (index == 0) {
            //参数二，需要确保不能超出范围的，不然会崩溃
            notifyItemRangeChanged(0, if (index + 2 > mData.size) mData.size else index + 2)
        } else {
            //参数二，需要确保不能超出范围的，不然会崩溃
            notifyItemRangeChanged(index - 1, if (index + 1 > mData.size) mData.size - index + 1 else 2)
        }
    }

    /**
     * 删除bean，局部刷新
     * remove bean from index
     * @param startIndex 局部刷新时候的参数
     */
    fun remove(startIndex: Int, listData: List<T>) {
        // removeAll drops every equal element wherever it sits, while the notifications treat them
        // as one block of listData.size items starting at startIndex.
        mData.removeAll(listData)
        notifyItemRangeRemoved(startIndex, listData.size)
        if (startIndex == 0) {
            //参数二，需要确保不能超出范围的，不然会崩溃
            notifyItemRangeChanged(0, listData.size)
        } else {
            //参数二，需要确保不能超出范围的，不然会崩溃
            notifyItemRangeChanged(startIndex - 1, listData.size)
        }
    }

}
