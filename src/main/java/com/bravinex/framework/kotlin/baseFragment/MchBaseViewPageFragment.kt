/*
 * Base Fragment for pager pages that waits to run setup until its first resume while not hidden,
 * and turns later resume and pause calls into visibility callbacks. On that first visible resume,
 * onResume builds the loading controller and calls initPrepare, which passes arguments to
 * onIntentBundle and then calls initData, initListener and initCreate. Every other resume calls
 * onFragmentVisibleChange(true), and each pause calls it with false. onDestroyView resets the flag
 * and clears subscriptions, so a recreated view is set up again. The loading helpers do nothing
 * when there is no loading target.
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

abstract class MchBaseViewPageFragment : Fragment(), ChsInterface {
    private lateinit var contentView: View //当前视图
    private var mVaryViewHelperController: VaryViewHelperController? = null
    private var mSubscriptions: CompositeDisposable? = null
    /**
     * Set only by onResume; while it is true, resumes are reported as visibility changes instead
     * of running setup.
     */
    private var isFirstVisible =false //第一次

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A non-zero layout ID is inflated; 0 falls back to the superclass view, which the !!
        // requires to be non-null.
        contentView = if (getContentViewLayoutID() != 0) {
            inflater.inflate(getContentViewLayoutID(), null)
                    .apply {
                        // The options menu is enabled only when the layout comes from
                        // getContentViewLayoutID().
                        setHasOptionsMenu(true)
                    }
        } else {
            super.onCreateView(inflater, container, savedInstanceState)!!
        }
        return contentView
    }

    /**----------------------------------------------------重写onResume和onPause()对应fragment的显示和隐藏-----------------------------------------------------*/

    //第一次显示时初始化，之后只通知显示状态变化
    override fun onResume() {
        super.onResume()
        // Example: the first resume while not hidden builds the controller, sets the flag and runs
        // initPrepare; the next resume only calls onFragmentVisibleChange(true).
        if (!isFirstVisible && !isHidden) {
            // The controller is built here and not in onViewCreated, so getLoadingTargetView() is
            // asked once per view, at its first visible resume.
            mVaryViewHelperController = getLoadingTargetView()?.let { VaryViewHelperController(it) }
            isFirstVisible = true
            initPrepare()
        } else {
            onFragmentVisibleChange(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Every pause reports false, so subclasses get matching true and false calls around each
        // later resume.
        onFragmentVisibleChange(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isFirstVisible =false //可以重新初始化数据
        // clear() disposes pending work but keeps the container usable for the next view.
        mSubscriptions?.clear()
    }

    fun findViewById(id: Int): View? {
        return contentView.findViewById(id)
    }

    @Synchronized
    private fun initPrepare() {
        arguments?.let { onIntentBundle(it) }
        initData()
        initListener()
        initCreate()
    }


    open fun onFragmentVisibleChange(isVisible: Boolean) {

    }

    /**
     * 初始化传参
     */
    protected open fun onIntentBundle(bundle: Bundle) {

    }

    open fun getLoadingTargetView(): View? {
        return null
    }

    /**
     * The cast fails if no loading target was returned or the first visible resume has not
     * happened yet.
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
     * Lazily creates one CompositeDisposable and returns the same instance from then on.
     */
    fun get(): CompositeDisposable {
        if (mSubscriptions == null) {
            mSubscriptions = CompositeDisposable()
        }
        return mSubscriptions as CompositeDisposable
    }

}
