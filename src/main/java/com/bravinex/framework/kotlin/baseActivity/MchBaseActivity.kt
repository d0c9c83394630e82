/*
 * Base activity that runs a fixed onCreate sequence of overridable hooks. It wraps the subclass
 * layout with an optional toolbar and status-bar handling, and offers shared helpers for loading
 * and error views, RxJava subscriptions and result passing. onCreate sets the orientation, runs
 * onCreateData, then calls the overridden setContentView. That builds the layout through
 * MchToolBarHelper and configures StatusBarHelper from isStatusVisibility and statusColorTag.
 * Afterwards onCreate wraps the view from getLoadingTargetView in a VaryViewHelperController,
 * hands intent extras to onIntentBundle, and calls initData, initListener and initCreate;
 * subscriptions gathered through get() are cleared in onDestroy.
 */
package com.bravinex.framework.kotlin.baseActivity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.interfaces.ChsInterface
import com.bravinex.framework.kotlin.loadingView.VaryViewHelperController
import com.bravinex.framework.kotlin.toolBar.MchToolBarHelper
import com.bravinex.framework.kotlin.utils.getStatusHeight
import io.reactivex.rxjava3.disposables.CompositeDisposable
import statusbar.StatusBarHelper

/**
 * onCreate中的调用顺序：
 * 1.isOrientation 2.onCreateData 3.getContentViewLayoutID 4.isToolbars/isStatusVisibility 5.getLoadingTargetView
 * 6.onIntentBundle activity默认的Intent数据 7.initData 8.initListener 9.initCreate
 * */
abstract class MchBaseActivity : AppCompatActivity(), ChsInterface {
    /**
     * Null when getLoadingTargetView returns null; every show and close helper below then does
     * nothing.
     */
    private var mVaryViewHelperController: VaryViewHelperController? = null
    private var mToolbar: Toolbar? = null
    private var mSubscriptions: CompositeDisposable? = null
    private var mStatusBarHelper: StatusBarHelper? = null
    /**
     * Dark status-bar text flag written by setStatusBarColor and read in setContentView, so it
     * must be set before that call (for example in onCreateData) to change the colour chosen
     * there.
     */
    private var statusColorTag = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any value other than 0 or 1 leaves requestedOrientation untouched.
        if (isOrientation() == 0) {// 设置屏幕横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (isOrientation() == 1) {// 设置竖屏显示
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Runs before setContentView, so state set here, such as setStatusBarColor(true), is seen
        // by the layout and status-bar setup.
        onCreateData()// 这个会在oncreate中在Initdata之前调用回调
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID())//页面布局
            // Created after the layout is set, so the subclass can return a view from the inflated
            // layout.
            mVaryViewHelperController = getLoadingTargetView()?.let { VaryViewHelperController(it) }
            // onIntentBundle is skipped entirely when the intent carries no extras.
            intent.extras?.let {
                onIntentBundle(it)
            }
            initData()
            initListener()
            initCreate()
        } else {
            // A layout id of 0 aborts onCreate before any init hook runs.
            throw IllegalArgumentException("You must return a right contentView layout resource Id")
        }

    }

    override fun setContentView(layoutResID: Int) {
        if (isToolbars()) {
            val mchToolBarHelper = MchToolBarHelper(this, layoutResID, isStatusVisibility())
            // Throws NullPointerException when the helper yields no toolbar, so returning true
            // from isToolbars() requires a setup that produces one.
            mToolbar = mchToolBarHelper.toolBar ?: throw NullPointerException()
            mToolbar?.let { tvToolbar ->
                setSupportActionBars(tvToolbar, true)
                // 透明状态栏时标题栏下移状态栏的高度
                if (isStatusVisibility()) {
                    // The toolbar is moved down by the status-bar height only when its params are
                    // FrameLayout or CoordinatorLayout params. Any other parent type keeps its
                    // margins, and reassigning layoutParams makes the new margin take effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        val layoutParams = tvToolbar.layoutParams
                        if (layoutParams is FrameLayout.LayoutParams) {
                            layoutParams.setMargins(0, getStatusHeight(), 0, 0)
                            tvToolbar.layoutParams = layoutParams
                        } else if (layoutParams is CoordinatorLayout.LayoutParams) {
                            layoutParams.setMargins(0, getStatusHeight(), 0, 0)
                            tvToolbar.layoutParams = layoutParams
                        }
                    }
                    tvToolbar.setBackgroundColor(Color.TRANSPARENT)
                }
            }
            // The helper's contentView becomes the activity content, so the subclass layout sits
            // inside the helper's container.
            super.setContentView(mchToolBarHelper.contentView)
        } else {
            super.setContentView(MchToolBarHelper(this, layoutResID).contentView)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// SDK >= 19
            if (isStatusVisibility()) {
                mStatusBarHelper = StatusBarHelper(this, StatusBarHelper.LEVEL_19_TRANSLUCENT, StatusBarHelper.LEVEL_21_VIEW)
                mStatusBarHelper?.apply {
                    setActivityRootLayoutFitSystemWindows(false)
                    // Example: with statusColorTag true on API 21, the bar gets
                    // R.color.statusColor because the light-status flag is unavailable there. On
                    // API 23 the else branch makes the bar transparent and reapplies the dark-text
                    // flags. With the flag false, the bar is transparent at any level.
                    if (statusColorTag && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        setColor(ContextCompat.getColor(this@MchBaseActivity, R.color.statusColor))
                    } else {
                        setColor(Color.TRANSPARENT)
                        if (statusColorTag) {
                            setStatusBarColor(true)
                        }
                    }
                }
            } else {//不显示状态栏
                // Without a translucent bar, a helper is created only for dark text below API 23,
                // tinting the bar with R.color.statusColor; otherwise mStatusBarHelper stays null.
                if (statusColorTag && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mStatusBarHelper = StatusBarHelper(this, StatusBarHelper.LEVEL_19_TRANSLUCENT, StatusBarHelper.LEVEL_21_VIEW)
                    mStatusBarHelper?.setColor(ContextCompat.getColor(this@MchBaseActivity, R.color.statusColor))
                }
            }
        }
    }

    /**
     * 设置状态栏字体颜色，true为黑色，false为白色
     */
    fun setStatusBarColor(tag: Boolean) {
        this.statusColorTag = tag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (tag) {//字体为黑色
                // Both flag sets include LAYOUT_FULLSCREEN; tag picks LIGHT_STATUS_BAR for dark
                // text or LAYOUT_STABLE for white. Below API 23 only the flag is stored.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {//字体为白色
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
        }
    }

    /**
     * 传入Toolbar 进行默认的初始化
     */
    fun setSupportActionBars(mToolbar: Toolbar, onClick: Boolean) {
        setSupportActionBar(mToolbar)
        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        supportActionBar!!.setHomeButtonEnabled(onClick)
        supportActionBar!!.setDisplayHomeAsUpEnabled(onClick)
        if (onClick) {//点击监听
            // Navigation clicks go through onBackClickListener, the same path as the back key in
            // onBackPressed.
            mToolbar.setNavigationOnClickListener { onBackClickListener() }
        }
    }


    /**
     * 统一管理订阅，onDestroy时清除
     */
    fun get(): CompositeDisposable {
        // Created lazily; repeated calls return the same container.
        if (mSubscriptions == null) {
            mSubscriptions = CompositeDisposable()
        }
        return mSubscriptions as CompositeDisposable
    }

    fun getActivity(): MchBaseActivity {
        return this
    }

    /**
     * Bundle 获取到当前的所有属性
     */
    protected open fun onIntentBundle(bundle: Bundle) {

    }

    /**
     * oncreate中执行在Data初始化之前
     */
    protected open fun onCreateData() {

    }

    /**
     * 是否为透明状态栏
     */
    protected open fun isStatusVisibility(): Boolean {
        return false
    }

    /**
     * 屏幕方向：0横屏，1竖屏
     */
    protected open fun isOrientation(): Int {
        return 1// 默认是竖屏显示
    }

    /**
     * 初始化重试布局等 onCreate中执行（如果需要Loading和Error页面必须 return这个View）
     */
    protected open fun getLoadingTargetView(): View? {
        return null
    }

    protected open fun onBackClickListener() {
        finish()
    }

    /**
     * 是否初始化ToolBar 默认是不添加的
     */
    protected open fun isToolbars(): Boolean {
        return false
    }


    /**
     * 后退事件
     */
    override fun onBackPressed() {
        onBackClickListener()
    }

    fun getLoadingView(): VaryViewHelperController {
        // Requires getLoadingTargetView to have returned a view; otherwise the field is null and
        // the cast throws.
        return mVaryViewHelperController as VaryViewHelperController
    }

    /**
     * 关闭loading和error画面
     */
    fun closeLoadingView() {
        mVaryViewHelperController?.restore()
    }

    /**
     * Unlike getLoadingView, these helpers do nothing when no loading target view was given.
     */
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
        // Pairs with isResult on the calling side, which looks for this extra.
        resultIntent.putExtra(resultTAG, resultOK)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * 这个页面返回的Intent 执行isResult方法 看一哈执行是否执行了setResults方法
     */
    fun isResult(data: Intent?): Boolean {
        // getIntExtra defaults to 0, so a null intent or one without the extra yields false; only
        // the value 1 counts.
        if (data != null && data.getIntExtra(resultTAG, 0) == resultOK) {
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes every added subscription but keeps the container usable, so get()
        // afterwards returns the same, now empty, instance.
        if (mSubscriptions != null) {
            mSubscriptions?.clear()
        }
    }
}
