/*
 * Provides a base bottom sheet fragment that subclasses extend by supplying a layout id and
 * overriding hooks. onCreateDialog builds the themed BottomSheetDialog, and onCreateView inflates
 * the layout and sets the soft-input mode. onViewCreated then builds the optional loading
 * controller and runs the argument and init hooks in a fixed order. onStart styles and expands the
 * sheet each time the fragment starts. The show and close helpers all delegate to that one
 * controller, and get() hands out a single CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package com.bravinex.framework.kotlin.baseFragment

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.interfaces.ChsInterface
import com.bravinex.framework.kotlin.loadingView.VaryViewHelperController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable

abstract class MchBottomSheetDialog : BottomSheetDialogFragment(), ChsInterface {

    private var contentView: View? = null

    private var mVaryViewHelperController: VaryViewHelperController? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            // A style of 0 falls back to the dialog's default theme. Any other value, such as the
            // default TransBottomSheetDialogStyle, is passed as the theme. If there is no context,
            // the superclass builds the dialog instead.
            return@let if (getDialogStyle() == 0) {
                BottomSheetDialog(it)
            } else {
                BottomSheetDialog(it, getDialogStyle())
            }
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (getContentViewLayoutID() != 0) {
            // With a non-null container, the two-argument inflate attaches the layout and returns
            // the container. In that case contentView and findViewById work on the container
            // rather than on the layout alone.
            contentView = inflater.inflate(getContentViewLayoutID(), container)
        } else {
            throw IllegalArgumentException("You must return a right contentView layout resource Id")
        }
        // On API 19 and above, only the dialog window is set to ignore the keyboard. Older
        // versions also set the host activity's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog?.window?.apply {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            }
        } else {
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        return contentView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The controller is built before the hooks run, so initData and later hooks can already
        // show loading states. It stays null when getLoadingTargetView returns null.
        mVaryViewHelperController = getLoadingTargetView()?.let { VaryViewHelperController(it) }
        // Arguments are handed over before initData, so subclasses can read them during
        // initialisation. The call is skipped when there are no arguments.
        arguments?.let { onIntentBundle(it) }
        initData()
        initListener()
        initCreate()
    }

    protected open fun onIntentBundle(bundle: Bundle) {}

    open fun getDialogStyle(): Int = R.style.TransBottomSheetDialogStyle

    fun findViewById(id: Int): View? = contentView?.findViewById(id)

    /**
     * 是否背景透明,默认透明
     */
    open fun isBackgroundTransparent() = true

    open fun getLoadingTargetView(): View? = null

    /**
     * A value of 0 or less keeps the sheet's own layout height in onStart.
     */
    open fun getFragmentHeight(): Int = 0

    /**
     * Throws when no loading target view was given, because the null controller cannot be cast to
     * the non-null type.
     */
    val loadingView: VaryViewHelperController get() = mVaryViewHelperController as VaryViewHelperController

    fun closeLoadingView() {
        // Like the show methods below, this throws if no loading target view was supplied, because
        // of the !! on the controller.
        mVaryViewHelperController!!.restore()
    }

    fun showLoading(msg: String? = null) {
        mVaryViewHelperController!!.showLoading(msg)
    }

    @JvmOverloads
    fun showEmpty(onClickListener: View.OnClickListener, msg: String = "加载异常，请点击重新加载...") {
        mVaryViewHelperController!!.showEmpty(msg, onClickListener)
    }

    @JvmOverloads
    fun showError(onClickListener: View.OnClickListener, msg: String = "加载失败，请点击重试") {
        mVaryViewHelperController!!.showError(msg, onClickListener)
    }

    fun showNetworkError(onClickListener: View.OnClickListener) {
        mVaryViewHelperController!!.showNetworkError(onClickListener)
    }

    private var mBehavior: BottomSheetBehavior<*>? = null
    val behavior get() = mBehavior

    private var mSubscriptions: CompositeDisposable? = null
    /**
     * The disposable is created lazily on first call and then reused. Clearing it in onDestroyView
     * disposes its contents but keeps it usable, so later calls return the same instance.
     */
    fun get(): CompositeDisposable =
        mSubscriptions ?: CompositeDisposable().also { mSubscriptions = it }

    override fun onStart() {
        super.onStart()
        // This cast holds because onCreateDialog, or the BottomSheetDialogFragment superclass,
        // always returns a BottomSheetDialog.
        val bottomSheetDialog: BottomSheetDialog = dialog as BottomSheetDialog
        // design_bottom_sheet is the Material library's frame that hosts the content. If it is not
        // found, the sheet is left unstyled and behavior stays null.
        val bottomSheet : FrameLayout? = bottomSheetDialog.delegate.findViewById(R.id.design_bottom_sheet)
        bottomSheet?.let {
            if (isBackgroundTransparent()) {
                it.setBackgroundColor(Color.TRANSPARENT)
            }
            val height = getFragmentHeight()
            mBehavior = BottomSheetBehavior.from(it)
            // For example, a height of 600 sets both the frame height and the peek height to 600
            // px. The sheet then opens at exactly that height.
            if (height > 0) {
                val layoutParams = it.layoutParams as CoordinatorLayout.LayoutParams
                layoutParams.height = height
                mBehavior!!.peekHeight = height
            }
            // The sheet is expanded on every onStart, so returning to the screen reopens it fully.
            mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        mSubscriptions?.clear()
    }
}
