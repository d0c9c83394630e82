/*
 * Stores one optional click handler receiving the clicked View plus actionId, position and
 * clickType integers; onItemClick replaces any earlier handler.
 */
package com.bravinex.framework.kotlin.dslBuilder

import android.view.View

class OnRecyclerViewTypeItemClickListener {

    var mItemClick: ((view: View, actionId: Int, position: Int,  clickType: Int) -> Unit)? =
        null

    fun onItemClick(listener: (view: View, actionId: Int, position: Int,  clickType: Int) -> Unit) {
        mItemClick = listener
    }

}
