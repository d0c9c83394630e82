/*
 * Provides a base dialog fragment that subclasses extend by supplying a layout id and overriding
 * hooks. onCreateView does all the setup in one pass: it inflates the layout, builds the optional
 * loading controller and passes the arguments. It also applies the window settings, the
 * outside-touch rule and back-key handling, then runs initData, initListener and initCreate before
 * returning the view. The loading helpers call the controller only when it exists. get() provides
 * one lazily created CompositeDisposable that is cleared in onDestroyView.
 */
package com.bravinex.framework.kotlin.baseFragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bravinex.framework.kotlin.interfaces.ChsInterface
import com.bravinex.framework.kotlin.loadingView.VaryViewHelperController
import io.reactivex.rxjava3.disposables.CompositeDisposable

abstract class MchDialogFragment : DialogFragment(), ChsInterface {

    var contentView: View? = null

    private var mVaryViewHelperController: VaryViewHelperController? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (getContentViewLayoutID() != 0) {
            // A non-null container would make inflate attach the layout and return the container
            // as contentView.
            contentView = inflater.inflate(getContentViewLayoutID(), container)
        } else {
            throw IllegalArgumentException("You must return a right contentView layout resource Id")
        }
        // Unlike the bottom sheet base class, the helpers below use ?. on the controller, so they
        // do nothing when no loading target view is given.
        mVaryViewHelperController = getLoadingTargetView()?.let { VaryViewHelperController(it) }
        arguments?.let { onIntentBundle(it) }
        // The window setup runs before the init hooks, so subclasses that override setWindow see
        // their layout applied before their own code runs.
        dialog?.window?.let { setWindow(it) }
        //设置外部是否可点击关闭
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        // onBackClickListener runs once per press, on ACTION_DOWN. When isKeyCanBack() is true the
        // back key (press and release) is consumed. Otherwise false is returned and the dialog's
        // default back handling applies.
        dialog?.setOnKeyListener { _, keyCode, event ->
            var isKeyBackClick = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //是否可以点击back按钮返回
                if (isKeyCanBack() && event.action == KeyEvent.ACTION_DOWN) {
                    onBackClickListener()
                }
                isKeyBackClick = isKeyCanBack()
            }
            return@setOnKeyListener isKeyBackClick
        }
        // The hooks run inside onCreateView, so views are reachable through findViewById because
        // contentView is already set. However, the fragment's view has not been attached yet.
        initData()
        initListener()
        initCreate()
        return contentView
    }

    /**
     * The tag defaults to "dialog", so showing two instances without tags gives them the same tag.
     */
    fun showDialog(manager: FragmentManager, tag: String = "dialog"){
        this.show(manager, tag)
    }
    /**
     * 设置宽度全屏
     */
    open fun setWindow(window: Window) {
        // ColorDrawable(0) makes the window background fully transparent, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(ColorDrawable(0))
        //去掉Dialog默认的padding
        window.decorView.setPadding(0, 0, 0, 0)
        //设置对话框位置
        window.setGravity(Gravity.CENTER)

        val wl = window.attributes
        // The dim flag is set but the amount is 0.0, so nothing behind the dialog is darkened. A
        // subclass can raise dimAmount to add dimming.
        wl.dimAmount = 0.0f
        wl.flags = wl.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        //保存属性设置
        window.attributes = wl
        // Setting the layout after the attributes makes the dialog span the full width while
        // fitting its content in height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    protected open fun onIntentBundle(bundle: Bundle) {}

    fun findViewById(id: Int): View? {
        return contentView?.findViewById(id)
    }

    /**
     * 点击屏幕外部是否关闭界面
     */
    open fun isCanceledOnTouchOutside(): Boolean = true

    /**
     * 是否允许点击返回关闭对话框
     */
    open fun isKeyCanBack(): Boolean = false

    open fun onBackClickListener() {}

    open fun getLoadingTargetView(): View? = null

    /**
     * This throws when no loading target view was supplied, because the null controller cannot be
     * cast to the non-null type.
     */
    val loadingView: VaryViewHelperController get() = mVaryViewHelperController as VaryViewHelperController

    fun closeLoadingView() {
        mVaryViewHelperController?.restore()
    }

    fun showLoading(msg : String? = null) {
        mVaryViewHelperController?.showLoading(msg)
    }

    @JvmOverloads
    fun showEmpty(onClickListener: View.OnClickListener, msg: String = "加载异常，请点击重新加载...") {
        mVaryViewHelperController?.showEmpty(msg, onClickListener)
    }

    @JvmOverloads
    fun showError(onClickListener: View.OnClickListener, msg: String = "加载失败，请点击重试") {
        mVaryViewHelperController?.showError(msg, onClickListener)
    }

    fun showNetworkError(onClickListener: View.OnClickListener) {
        mVaryViewHelperController?.showNetworkError(onClickListener)
    }


    private var mSubscriptions: CompositeDisposable? = null
    fun get(): CompositeDisposable =
        mSubscriptions ?: CompositeDisposable().also { mSubscriptions = it }

    override fun onDestroyView() {
        super.onDestroyView()
        mSubscriptions?.clear()
    }

}
