/*
 * Base Fragment that inflates the subclass's layout, attaches an optional loading-state controller
 * and runs subclass setup once the activity exists. The flow is: onCreateView stores the root in
 * contentView, then onViewCreated builds the controller, then onActivityCreated calls initPrepare.
 * The show and close helpers forward to the controller and do nothing when there is none. get()
 * hands out one lazily created CompositeDisposable that is cleared with the view.
 */
package com.bravinex.framework.kotlin.baseFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bravinex.framework.kotlin.interfaces.ChsInterface
import com.bravinex.framework.kotlin.loadingView.VaryViewHelperController

import io.reactivex.rxjava3.disposables.CompositeDisposable

abstract class MchBaseFragment : Fragment(), ChsInterface {
    lateinit var contentView: View
    private var mVaryViewHelperController: VaryViewHelperController? = null
    private var mSubscriptions: CompositeDisposable? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A non-zero layout ID is inflated here; 0 falls back to the superclass view, which the !!
        // requires to be non-null.
        contentView = if (getContentViewLayoutID() != 0) {
            inflater.inflate(getContentViewLayoutID(), null)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)!!
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so getLoadingTargetView() can look up views inside contentView;
        // a null target leaves the controller null.
        mVaryViewHelperController = getLoadingTargetView()?.let { VaryViewHelperController(it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPrepare()
    }

    @Synchronized
    private fun initPrepare() {
        // Arguments reach onIntentBundle before initData so setup can read them; with no arguments
        // the hook is skipped.
        arguments?.let { onIntentBundle(it) }
        initData()
        initListener()
        initCreate()
    }

    fun findViewById(id: Int): View? {
        return contentView.findViewById(id)
    }

    open fun getLoadingTargetView(): View? {
        return null
    }

    /**
     * 初始化传参
     */
    protected open fun onIntentBundle(bundle: Bundle) {}

    /**
     * The cast fails if getLoadingTargetView() returned null, while the show methods simply do
     * nothing in that case.
     */
    val loadingView: VaryViewHelperController
        get() = mVaryViewHelperController as VaryViewHelperController

    fun closeLoadingView() {
        mVaryViewHelperController?.restore()
    }

    fun showLoading(msg: String? = null) {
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

    /**
     * clear() in onDestroyView disposes the added items but keeps the container usable, so later
     * additions go to this same instance.
     */
    fun get(): CompositeDisposable {
        if (mSubscriptions == null) {
            mSubscriptions = CompositeDisposable()
        }
        return mSubscriptions as CompositeDisposable
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mSubscriptions?.clear()
    }

}
