/*
 * Wraps one inflated row with a per-holder view cache and chainable setters. getViewHolder
 * inflates the layout and builds the holder. getView resolves a child by id once and caches it.
 * Every setter goes through getView and returns the holder through apply, so calls chain, as in
 * setText(a, s).setVisible(b, false).
 */
package com.bravinex.framework.kotlin.baseAdapter.rv

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravinex.framework.kotlin.utils.loadImage

/**
 * Desc:  RecyclerViewHolder
 */

class RecyclerViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Keyed by view id. The cache lives as long as the holder, so rebinding a recycled holder
     * reuses views that were already found.
     */
    private var mViewList: SparseArray<View> = SparseArray()


    companion object {
        fun getViewHolder(context: Context, parent: ViewGroup, layoutId: Int): RecyclerViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself. The parent is
            // used only to supply layout params.
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return RecyclerViewHolder(context, view)
        }
    }

    fun <T : View> getView(@IdRes viewId: Int): T {
        // The view tree is searched only the first time an id is requested; later calls read from
        // the cache.
        var view = mViewList.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViewList.put(viewId, view)
        }
        // This cast is unchecked, so a T that does not match the real view class fails with
        // ClassCastException where the caller uses the result.
        return view as T
    }

    fun getConvertView(): View {
        return itemView
    }

    fun setText(@IdRes viewId: Int, str: String): RecyclerViewHolder = apply {
        getView<TextView>(viewId).text = str
    }

    /**
     * TextView.setTextSize(float) treats the size as scaled pixels (sp). Use the overload below to
     * pass a TypedValue unit.
     */
    fun setTextSize(@IdRes viewId: Int, size: Float): RecyclerViewHolder = apply {
        getView<TextView>(viewId).textSize = size
    }

    fun setTextSize(@IdRes viewId: Int, size: Float, unit: Int): RecyclerViewHolder = apply {
        getView<TextView>(viewId).setTextSize(unit, size)
    }

    fun setTextColor(@IdRes viewId: Int, textColor: Int): RecyclerViewHolder = apply {
        getView<TextView>(viewId).setTextColor(textColor)
    }

    /**
     * Takes a color resource id and resolves it through the holder's context, unlike setTextColor,
     * which takes a color int.
     */
    fun setTextColorRes(@IdRes viewId: Int, textColorRes: Int): RecyclerViewHolder = apply {
        getView<TextView>(viewId).setTextColor(ContextCompat.getColor(context, textColorRes))
    }

    fun setImageResource(@IdRes viewId: Int, drawableId: Int): RecyclerViewHolder = apply {
        getView<ImageView>(viewId).setImageResource(drawableId)
    }

    fun setImageBitmap(@IdRes viewId: Int, bitmap: Bitmap): RecyclerViewHolder = apply {
        getView<ImageView>(viewId).setImageBitmap(bitmap)
    }

    fun setImageUrl(@IdRes viewId: Int, url: String): RecyclerViewHolder = apply {
        getView<ImageView>(viewId).loadImage(context, url)
    }

    fun setVisible(@IdRes viewId: Int, visible: Boolean): RecyclerViewHolder = apply {
        val view = getView<View>(viewId)
        // false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @SuppressLint("NewApi", "ObsoleteSdkInt")
    fun setAlpha(@IdRes viewId: Int, value: Float): RecyclerViewHolder = apply {
        // Below API 11, a zero-length AlphaAnimation with fillAfter keeps the alpha in place after
        // it ends.
        if (Build.VERSION.SDK_INT >= 11) {
            getView<View>(viewId).alpha = value
        } else {
            val alpha = AlphaAnimation(value, value)
            alpha.duration = 0
            alpha.fillAfter = true
            getView<View>(viewId).startAnimation(alpha)
        }
    }
}
