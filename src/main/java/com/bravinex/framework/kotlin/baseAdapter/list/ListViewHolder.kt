/*
 * Holds one inflated list row and a cache of its child views keyed by view id. getViewHolder
 * either inflates a new row or takes the holder back from a recycled row's tag. A new holder's
 * init tags its row view, so each row is inflated only once. The setters look up a child through
 * getView, change it and return the holder, so calls can be chained inside an adapter's bind
 * callback.
 */
package com.bravinex.framework.kotlin.baseAdapter.list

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
import com.bravinex.framework.kotlin.utils.loadImage

/**
 * 描述 ListView的ViewHolder
 */
class ListViewHolder(context: Context, parent: ViewGroup?, layoutId: Int) {

    val context: Context
    /**
     * Filled lazily by getView, so a row's children are searched only on the first use of each id.
     */
    private var mViewList = SparseArray<View>()
    private val mConvertView: View

    /**
     * 返回ListView的item布局View
     *
     * @return
     */
    val convertView: View
        get() = mConvertView

    companion object {
        /**
         * 获得ViewHolder
         *
         * @param context
         * @param convertView
         * @param parent
         * @param layoutId
         * @return
         */
        fun getViewHolder(context: Context, convertView: View?, parent: ViewGroup?, layoutId: Int): ListViewHolder {
            // A recycled view keeps the holder built for it, so the layoutId argument is ignored
            // on reuse. Callers should therefore use one layout per adapter.
            return if (convertView == null || convertView.tag == null) {//没有找到可重用的缓存View
                ListViewHolder(context, parent, layoutId)
            } else
                convertView.tag as ListViewHolder
        }
    }

    init {
        this.context = context
        // attachToRoot is false, so the parent only supplies layout params and the ListView itself
        // adds the row.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
        // getViewHolder reads this tag to reuse the holder for a recycled row.
        mConvertView.tag = this
    }

    /**
     * 通过控件的Id获取对于的控件，如果没有则加入views
     *
     * @param viewId
     * @return
     */
    fun <T : View> getView(@IdRes viewId: Int): T {
        // The first call for an id runs findViewById on the row and stores the result. Later calls
        // return the stored view without searching.
        var view = mViewList[viewId]
        if (view == null) {
            view = mConvertView.findViewById(viewId)
            mViewList.put(viewId, view)
        }
        // The cast to T is unchecked, so asking for the wrong view type fails where the caller
        // uses the result, not here.
        return view as T
    }

    /**
     * 设置字符串
     *
     * @param viewId
     * @param str
     * @return
     */
    fun setText(@IdRes viewId: Int, str: String): ListViewHolder {
        val textView = getView<TextView>(viewId)
        textView.text = str
        return this
    }

    /**
     * 设置字体颜色
     *
     * @param viewId
     * @param textColor
     * @return
     */
    fun setTextColor(@IdRes viewId: Int, textColor: Int): ListViewHolder {
        val textView = getView<TextView>(viewId)
        textView.setTextColor(textColor)
        return this
    }
    /**
     * 设置字体颜色
     *
     * @param viewId
     * @param textColorRes
     * @return
     */
    fun setTextColorRes(@IdRes viewId: Int, textColorRes: Int): ListViewHolder {
        val textView = getView<TextView>(viewId)
        // textColorRes is a color resource id, resolved against this holder's context before being
        // applied.
        textView.setTextColor(ContextCompat.getColor(context, textColorRes))
        return this
    }

    /**
     * 设置图片
     *
     * @param viewId
     * @param drawableId
     * @return
     */
    fun setImageResource(@IdRes viewId: Int, drawableId: Int): ListViewHolder {
        val imageView = getView<ImageView>(viewId)
        imageView.setImageResource(drawableId)
        return this
    }

    /**
     * 设置图片
     *
     * @param viewId
     * @param bitmap
     * @return
     */
    fun setImageBitmap(@IdRes viewId: Int, bitmap: Bitmap): ListViewHolder {
        val imageView = getView<ImageView>(viewId)
        imageView.setImageBitmap(bitmap)
        return this
    }

    /**
     * 设置图片
     * @param viewId
     * @param url 图片地址
     */
    fun setImageUrl(@IdRes viewId: Int, url: String): ListViewHolder {
        getView<ImageView>(viewId).loadImage(context, url)
        return this
    }

    /**
     * 设置是否可见
     *
     * @param viewId
     * @param visible
     * @return
     */
    fun setVisible(@IdRes viewId: Int, visible: Boolean): ListViewHolder {
        val view = getView<View>(viewId)
        // false gives GONE, so the view also gives up its space in the row rather than only being
        // hidden.
        view.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * 设置透明度
     *
     * @param viewId
     * @param value
     * @return
     */
    @SuppressLint("NewApi", "ObsoleteSdkInt")
    fun setAlpha(@IdRes viewId: Int, value: Float): ListViewHolder {
        // Below API 11 views have no alpha property. Instead, a zero-duration AlphaAnimation from
        // value to value with fillAfter holds the view at that opacity.
        if (Build.VERSION.SDK_INT >= 11)
            getView<View>(viewId).alpha = value
        else {
            val alpha = AlphaAnimation(value, value)
            alpha.duration = 0
            alpha.fillAfter = true
            getView<View>(viewId).startAnimation(alpha)
        }
        return this
    }

}
