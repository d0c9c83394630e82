/*
 * Adapts a mutable list of items to a ListView. Each row is inflated from one layout through
 * ListViewHolder, and getView reuses that holder for recycled rows. The caller's bindCallback then
 * fills the row for the item at that position. Every mutating method changes the backing list and
 * then calls notifyDataSetChanged so the list redraws.
 */
package com.bravinex.framework.kotlin.baseAdapter.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * 描述 通用列表适配器
 */
class BaseListAdapter<T>(
    private val context: Context,
    private val mLayoutId: Int,
    private var mData: MutableList<T>,
    private val bindCallback: (
        holder: ListViewHolder, data: T, position: Int
    ) -> Unit
) : BaseAdapter() {

    init {
        //防止数据源为空
        if (mData.isNullOrEmpty())
            // Only an empty list is swapped for a new one. A non-empty list passed in stays
            // shared, so edits made to it elsewhere appear after the next notify.
            mData = arrayListOf()
    }

    var data: List<T>
        get() = mData
        set(value) {
            // The contents are replaced in place, so the adapter keeps the same backing list
            // object.
            mData.clear()
            mData.addAll(value)
            notifyDataSetChanged()
        }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row brings back its old holder, so bindCallback must reset every view it
        // changes.
        val holder = ListViewHolder.getViewHolder(context, convertView, parent, mLayoutId)
        bindCallback(holder, getItem(position), position)
        return holder.convertView
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): T {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position.toLong()
    }

    /**
     * 向 adapter 中添加一条数据。
     * @param bean
     * @param index 可选位置下标，-1表示直接添加
     */
    fun add(bean: T, index: Int = -1) {
        // An index outside 0..size, such as 5 in a list of 3, matches no branch: nothing is added,
        // yet the list is still notified. An index equal to size appends.
        when (index) {
            -1 -> mData.add(bean)
            in 0..mData.size -> {
                mData.add(index, bean)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 向 adapter 中添加所有数据。
     * @param bean 数据源
     */
    fun addAll(bean: List<T>) {
        mData.addAll(bean)
        notifyDataSetChanged()
    }

    /**
     * 向 adapter 中删除一个数据。
     * @param bean 要删除的数据
     */
    fun remove(bean: T) {
        mData.remove(bean)
        notifyDataSetChanged()
    }

    /**
     * 向 adapter 中删除一个数据。
     * @param index 数据下标
     */
    fun remove(index: Int) {
        mData.removeAt(index)
        notifyDataSetChanged()
    }
}
