/*
 * Inserts a state layout, such as loading or a message, as a child of a host view and removes it
 * again. A single flag records whether a state view is currently inserted. A new show therefore
 * replaces the previous state view instead of stacking another one, and hiding does nothing when
 * none is present. FrameLayout and ConstraintLayout hosts get the state view appended as the last
 * child, while any other host gets it at index 0. The host is cast to ViewGroup, so it must be
 * one.
 */
package com.bravinex.framework.kotlin.loadingView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 最外层原始View，状态布局添加在其中
 */
class VaryViewHelper(override val view: View) : IVaryViewHelper {

    /**
     * True while a state view inserted by this helper is a child of the host. It decides whether a
     * show replaces the child at the tracked index and whether a hide removes anything.
     */
    private var loadingTag = false

    /**
     * 从父布局中移除当前View,并添加新view
     */
    override fun showLayout(loadingView: View, addTag: Boolean) {
        // State views always fill the host in both directions.
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        if (view !is FrameLayout) {
            // Other hosts get the state view at index 0, ahead of the original children, so every
            // replace or remove touches child 0.
            if (view !is ConstraintLayout) {
                if (addTag) {
                    if (loadingTag) {
                        (view as ViewGroup).removeViewAt(0)
                        view.addView(loadingView, 0, lp)
                    } else {
                        loadingTag = true
                        (view as ViewGroup).addView(loadingView, 0, lp)
                    }

                } else {
                    if (loadingTag) {
                        loadingTag = false
                        (view as ViewGroup).removeViewAt(0)
                    }
                }
            } else {
                if (addTag) {
                    if (loadingTag) {
                        // This relies on the previous state view still being the last child. For
                        // example, with three original children the first show adds at index 3,
                        // and a later show removes index 3 and adds the new view at index 3 again.
                        view.removeViewAt(view.childCount - 1)
                        view.addView(
                            loadingView,
                            view.childCount,
                            lp
                        )
                    } else {
                        loadingTag = true
                        view.addView(
                            loadingView,
                            view.childCount,
                            lp
                        )
                    }

                } else {
                    if (loadingTag) {
                        loadingTag = false
                        view.removeViewAt(view.childCount - 1)
                    }
                }
            }
        } else {
            if (addTag) {
                if (loadingTag) {
                    view.removeViewAt(view.childCount - 1)
                    view.addView(
                        loadingView,
                        view.childCount,
                        lp
                    )
                } else {
                    loadingTag = true
                    view.addView(
                        loadingView,
                        view.childCount,
                        lp
                    )
                }
            } else {
                if (loadingTag) {
                    loadingTag = false
                    view.removeViewAt(view.childCount - 1)
                }

            }
        }
    }

    /**
     * 移除状态布局，恢复原始View
     */
    override fun restoreView() {
        // With addTag false the loadingView argument is ignored, so this only removes the tracked
        // state view. Passing the host view just fills the parameter.
        showLayout(view, false)

    }

    /**
     * 用View填充一个新的布局
     *
     * @param layoutId -布局ID
     * @return view
     */
    override fun inflate(layoutId: Int): View {
        // Inflating with a null root drops the layout's own root params. showLayout supplies
        // MATCH_PARENT params instead.
        return LayoutInflater.from(view.context).inflate(layoutId, null)
    }

    override fun getContext(): Context {
        return view.context
    }

    override fun getCurrentLayout(): View? {
        // Always null: this helper does not hand out the state view it inserted.
        return null
    }
}
