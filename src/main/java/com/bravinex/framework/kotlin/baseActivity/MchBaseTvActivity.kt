/*
 * Base activity running the same hook sequence as MchBaseActivity, without orientation, toolbar or
 * status-bar handling. It sets the subclass layout directly, wraps the view from
 * getLoadingTargetView in a VaryViewHelperController, and passes intent extras to onIntentBundle.
 * It then calls initData, initListener and initCreate. It shares the loading and error helpers,
 * the lazily created CompositeDisposable cleared in onDestroy, and the setResults and isResult
 * pair.
 */
package com.bravinex.framework.kotlin.baseActivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bravinex.framework.kotlin.interfaces.ChsInterface
import com.bravinex.framework.kotlin.loadingView.VaryViewHelperController
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * onCreate中的调用顺序：
 * 1.getContentViewLayoutID 2.getLoadingTargetView 3.onIntentBundle activity默认的Intent数据
 * 4.initData 5.initListener 6.initCreate
 * */
abstract class MchBaseTvActivity : AppCompatActivity(), ChsInterface {
    private var mSubscriptions: CompositeDisposable? = null
    private var mVaryViewHelperController: VaryViewHelperController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getContentViewLayoutID() != 0) {
            // Uses super.setContentView with the raw layout id, so no container wraps the subclass
            // layout.
            super.setContentView(getContentViewLayoutID())
            // Built after the layout is set so the target view can come from it; null turns every
            // show and close helper below into a no-op.
            mVaryViewHelperController = getLoadingTargetView()?.let { VaryViewHelperController(it) }
            intent.extras?.let {
                onIntentBundle(it)
            }
            initData()
            initListener()
            initCreate()
        } else {
            // A layout id of 0 stops onCreate before any init hook runs.
            throw IllegalArgumentException("You must return a right contentView layout resource Id")
        }

    }

    /**
     * 统一管理订阅，onDestroy时清除
     */
    fun get(): CompositeDisposable {
        if (mSubscriptions == null) {
            mSubscriptions = CompositeDisposable()
        }
        return mSubscriptions as CompositeDisposable
    }

    fun getActivity(): MchBaseTvActivity {
        return this
    }


    /**
     * 初始化重试布局等 onCreate中执行（如果需要Loading和Error页面必须 return这个View）
     */
    open fun getLoadingTargetView(): View? {
        return null
    }

    /**
     * Bundle 获取到当前的所有属性
     */
    protected open fun onIntentBundle(bundle: Bundle) {

    }

    /**
     * The back key reaches this through onBackPressed; overriding it replaces the default
     * finish().
     */
    open fun onBackClickListener() {
        finish()
    }


    /**
     * 后退事件
     */
    override fun onBackPressed() {
        onBackClickListener()
    }

    fun getLoadingView(): VaryViewHelperController {
        // Requires a non-null loading target view; with none the cast throws.
        return mVaryViewHelperController as VaryViewHelperController
    }

    /**
     * 关闭loading和error画面
     */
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

    private val resultTAG = "ResultTAG"
    private val resultOK = 1
    /**
     * 设置成功返回
     */
    fun setResults() {
        val resultIntent = Intent()
        resultIntent.putExtra(resultTAG, resultOK)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * 这个页面返回的Intent 执行isResult方法 看一哈执行是否执行了setResults方法
     */
    fun isResult(data: Intent?): Boolean {
        // Null data, a missing extra (default 0) or any value other than 1 gives false.
        if (data != null && data.getIntExtra(resultTAG, 0) == resultOK) {
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mSubscriptions != null) {
            // clear() disposes the subscriptions and leaves the container reusable through get().
            mSubscriptions?.clear()
        }
    }
}
