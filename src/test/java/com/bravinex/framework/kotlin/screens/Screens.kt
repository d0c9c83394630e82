/*
 * Test screens built on each framework base class: an activity, a TV activity, a fragment, a
 * view-pager fragment, a dialog, a bottom sheet and a view. Every hook override appends its name
 * to a public calls list, so a test can read back which hooks ran and in what order.
 * ScreenActivity takes its settings from intent extras, each with a default. ScreenDialog and
 * ScreenSheet take theirs from mutable fields that a test sets before the base class reads them.
 */
package com.bravinex.framework.kotlin.screens

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.baseActivity.MchBaseActivity
import com.bravinex.framework.kotlin.baseActivity.MchBaseTvActivity
import com.bravinex.framework.kotlin.baseFragment.MchBaseFragment
import com.bravinex.framework.kotlin.baseFragment.MchBaseViewPageFragment
import com.bravinex.framework.kotlin.baseFragment.MchBottomSheetDialog
import com.bravinex.framework.kotlin.baseFragment.MchDialogFragment
import com.bravinex.framework.kotlin.baseView.MchView

/** The app's part: screens configured through their intent extras or fields, recording their hooks. */
class ScreenActivity : MchBaseActivity() {
    /**
     * Hook names in call order. An entry with a suffix also carries what the hook saw, such as the
     * bundle's name.
     */
    val calls = mutableListOf<String>()
    /**
     * Counts back clicks only when the countBack extra is true; otherwise it stays 0.
     */
    var backClicks = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must come before super.onCreate, because Android applies a theme only to views
        // created after the call. The theme extra replaces the AppCompat light no-action-bar
        // default.
        setTheme(intent.getIntExtra("theme", R.style.Theme_AppCompat_Light_NoActionBar))
        super.onCreate(savedInstanceState)
    }

    /**
     * With no extras, these give the screen layout, orientation 1, no toolbar and false for status
     * visibility.
     */
    override fun getContentViewLayoutID() = intent.getIntExtra("layout", R.layout.screen)
    override fun isOrientation() = intent.getIntExtra("orientation", 1)
    override fun isToolbars() = intent.getBooleanExtra("toolbar", false)
    override fun isStatusVisibility() = intent.getBooleanExtra("status", false)
    /**
     * Gives null when the target extra names an id that the chosen layout lacks.
     */
    override fun getLoadingTargetView(): View? = findViewById(intent.getIntExtra("target", R.id.frame))
    override fun onCreateData() {
        calls += "onCreateData"
        // setStatusBarColor(true) runs only with the darkText extra, after the hook has been
        // recorded.
        if (intent.getBooleanExtra("darkText", false)) setStatusBarColor(true)
    }
    /**
     * getString gives null for a missing name key, so the entry then reads onIntentBundle:null.
     */
    override fun onIntentBundle(bundle: Bundle) { calls += "onIntentBundle:" + bundle.getString("name") }
    override fun initData() { calls += "initData" }
    override fun initListener() { calls += "initListener" }
    override fun initCreate() { calls += "initCreate" }
    override fun onBackClickListener() {
        // With countBack set, a click is only counted and the base behaviour is skipped.
        if (intent.getBooleanExtra("countBack", false)) backClicks++ else super.onBackClickListener()
    }
}

/**
 * Records hooks the same way as ScreenActivity, but with a fixed theme and only the layout taken
 * from the extras.
 */
class TvScreenActivity : MchBaseTvActivity() {
    val calls = mutableListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
    override fun getContentViewLayoutID() = intent.getIntExtra("layout", R.layout.screen)
    override fun getLoadingTargetView(): View? = findViewById(R.id.frame)
    override fun onIntentBundle(bundle: Bundle) { calls += "onIntentBundle:" + bundle.getString("name") }
    override fun initData() { calls += "initData" }
    override fun initListener() { calls += "initListener" }
    override fun initCreate() { calls += "initCreate" }
}

class ScreenFragment : MchBaseFragment() {
    val calls = mutableListOf<String>()
    override fun getContentViewLayoutID() = R.layout.screen
    override fun getLoadingTargetView(): View? = findViewById(R.id.frame)
    override fun onIntentBundle(bundle: Bundle) { calls += "onIntentBundle:" + bundle.getString("name") }
    /**
     * Records whether, when initData ran, the fragment was attached and its layout held
     * R.id.frame, for example initData:true.
     */
    override fun initData() { calls += "initData:" + (activity != null && findViewById(R.id.frame) != null) }
    override fun initListener() { calls += "initListener" }
    override fun initCreate() { calls += "initCreate" }
}

class PageFragment : MchBaseViewPageFragment() {
    val calls = mutableListOf<String>()
    override fun getContentViewLayoutID() = R.layout.screen
    override fun getLoadingTargetView(): View? = findViewById(R.id.frame)
    /**
     * Each change is recorded, so a hide then a show appears as visible:false, visible:true.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) { calls += "visible:$isVisible" }
    override fun initData() { calls += "initData" }
    override fun initListener() {}
    override fun initCreate() {}
}

class ScreenDialog : MchDialogFragment() {
    /**
     * Returned by the overridden getters each time the base class asks, so a change counts only if
     * made before that call.
     */
    var keyCanBack = false
    var outsideCancels = true
    var backClicks = 0
    val calls = mutableListOf<String>()
    override fun getContentViewLayoutID() = R.layout.screen
    override fun getLoadingTargetView(): View? = findViewById(R.id.constraint)
    override fun isKeyCanBack() = keyCanBack
    override fun isCanceledOnTouchOutside() = outsideCancels
    /**
     * Counts every back click and never calls the base implementation.
     */
    override fun onBackClickListener() { backClicks++ }
    override fun initData() { calls += "initData" }
    override fun initListener() { calls += "initListener" }
    override fun initCreate() { calls += "initCreate" }
}

class ScreenSheet : MchBottomSheetDialog() {
    /**
     * Returned by getDialogStyle, so a test may swap it before the base class reads it.
     */
    var style = R.style.TransBottomSheetDialogStyle
    val calls = mutableListOf<String>()
    override fun getContentViewLayoutID() = R.layout.screen
    override fun getDialogStyle() = style
    override fun getFragmentHeight() = 300
    override fun initData() { calls += "initData" }
    override fun initListener() { calls += "initListener" }
    override fun initCreate() { calls += "initCreate" }
}

class ScreenView(activity: Activity) : MchView(activity) {
    val calls = mutableListOf<String>()
    /**
     * Records whether findViewById found R.id.frame by the time initData ran.
     */
    override fun initData() { calls += "initData:" + (findViewById(R.id.frame) != null) }
    override fun initView() { calls += "initView" }
    override fun initViewData() { calls += "initViewData" }
    override fun initViewListener() { calls += "initViewListener" }
    override fun initCreate() { calls += "initCreate" }
}
