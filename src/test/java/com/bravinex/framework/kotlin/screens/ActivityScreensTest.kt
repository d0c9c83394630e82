/*
 * Builds ScreenActivity and TvScreenActivity under Robolectric and checks the base screen
 * behaviour: the order of setup hooks, rejection of a zero layout, toolbar and status-bar setup,
 * the loading, empty and error overlays, result reporting and disposal on destroy. Each test
 * configures a screen only through intent extras built by open. It then reads back what the
 * activity recorded in calls and backClicks. Overlay checks find the overlay by child index inside
 * its host container: last in a FrameLayout, first in a LinearLayout. They expect a repeated show
 * to replace the overlay rather than add another.
 */
package com.bravinex.framework.kotlin.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.utils.getStatusHeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ActivityScreensTest {

    /**
     * Int and Boolean extras keep their type, and anything else is sent as its toString. Resource
     * ids such as a theme or target container therefore arrive as Int.
     */
    private fun open(vararg extras: Pair<String, Any>): ScreenActivity {
        val intent = Intent(Intent.ACTION_MAIN)
        extras.forEach { (k, v) ->
            when (v) {
                is Int -> intent.putExtra(k, v)
                is Boolean -> intent.putExtra(k, v)
                else -> intent.putExtra(k, v.toString())
            }
        }
        return Robolectric.buildActivity(ScreenActivity::class.java, intent).setup().get()
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels for the current display. This is the
     * height the content is pushed down by under a toolbar.
     */
    private fun actionBarSize(activity: Activity): Int {
        val value = TypedValue()
        activity.theme.resolveAttribute(R.attr.actionBarSize, value, true)
        return TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics)
    }

    @Test
    fun hooksRunInOrderWithTheIntentExtras() {
        val activity = open("name" to "小明")
        // onCreateData runs first, then the name extra is handed to onIntentBundle, before the
        // remaining hooks.
        assertEquals(listOf("onCreateData", "onIntentBundle:小明", "initData", "initListener", "initCreate"), activity.calls)
        // Portrait is the default. An orientation extra of 0, the value of
        // SCREEN_ORIENTATION_LANDSCAPE, switches to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open("orientation" to 0).requestedOrientation)
        // the layout is set as is, without a toolbar
        assertTrue(activity.findViewById<View>(R.id.frame) != null)
        assertEquals(null, activity.supportActionBar)
    }

    @Test
    fun layoutIdZeroThrowsBeforeTheInitHooks() {
        val controller = Robolectric.buildActivity(ScreenActivity::class.java, Intent().putExtra("layout", 0))
        try {
            // A layout extra of 0 makes create throw IllegalArgumentException after onCreateData
            // but before any later hook, so calls holds only that first entry. fail is reached
            // only if nothing was thrown.
            controller.create()
            fail()
        } catch (e: IllegalArgumentException) {
            assertEquals(listOf("onCreateData"), controller.get().calls)
        }
    }

    @Test
    fun toolbarIsTheActionBarAndTheLayoutSitsBelowIt() {
        val activity = open("toolbar" to true, "countBack" to true)
        // With a toolbar, the content root is a CoordinatorLayout. It holds the user layout at
        // index 0 and the toolbar at index 1.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as CoordinatorLayout
        val toolbar = root.getChildAt(1) as Toolbar
        assertSame(toolbar, activity.findViewById<Toolbar>(R.id.toolbar))
        assertTrue(activity.supportActionBar != null)
        val userView = root.getChildAt(0)
        assertSame(userView, activity.findViewById<View>(R.id.frame).parent)
        // The user layout's top margin equals the action bar height. The following check rules out
        // a zero height passing trivially.
        assertEquals(actionBarSize(activity), (userView.layoutParams as CoordinatorLayout.LayoutParams).topMargin)
        assertTrue(actionBarSize(activity) > 0)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        // The toolbar's only ImageButton is its navigation icon. With countBack, both that click
        // and this back press are counted, giving 2.
        activity.onBackPressed()
        assertEquals(2, activity.backClicks)
    }

    @Test
    fun toolbarNavigationFinishesByDefaultAndOverlayThemesKeepNoMargin() {
        val activity = open("toolbar" to true)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        // Without countBack, the navigation click finishes the activity.
        assertTrue(activity.isFinishing)

        // Under OverlayTheme, the user layout gets no top margin even though a toolbar is shown.
        val overlay = open("toolbar" to true, "theme" to R.style.OverlayTheme)
        val userView = overlay.findViewById<View>(R.id.frame).parent as View
        assertEquals(0, (userView.layoutParams as CoordinatorLayout.LayoutParams).topMargin)
    }

    @Test
    fun translucentStatusBarMovesTheToolbarDown() {
        val activity = open("toolbar" to true, "status" to true)
        // A translucent status bar is transparent, and the fullscreen layout flag lets the layout
        // extend under it.
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar is moved down by the status bar height instead and has a transparent
        // background. The user layout's margin stays 0.
        assertEquals(getStatusHeight(), (toolbar.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        assertTrue(getStatusHeight() > 0)
        assertEquals(Color.TRANSPARENT, (toolbar.background as ColorDrawable).color)
        val userView = activity.findViewById<View>(R.id.frame).parent as View
        assertEquals(0, (userView.layoutParams as CoordinatorLayout.LayoutParams).topMargin)

        val dark = open("status" to true, "darkText" to true)
        // darkText sets the light-status-bar flag, and setStatusBarColor(false) clears that bit
        // again.
        assertTrue(dark.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        dark.setStatusBarColor(false)
        assertEquals(0, dark.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }

    @Test
    fun statusViewsAreLaidOverAFrameLayoutAndRemoved() {
        val activity = open()
        val frame = activity.findViewById<FrameLayout>(R.id.frame)
        activity.showLoading("加载中")
        // A second showLoading replaces the first overlay. The frame still holds the original
        // child plus one overlay, which now shows the newer message.
        activity.showLoading("再次加载")
        assertEquals(2, frame.childCount)
        assertEquals("再次加载", frame.getChildAt(1).findViewById<TextView>(R.id.loading_msg).text)

        var clicks = 0
        // An empty message falls back to a string resource. An omitted message uses a fixed
        // default text instead, as the showError checks below show.
        activity.showEmpty(View.OnClickListener { clicks++ }, "")
        assertMessage(frame.getChildAt(1), activity.getString(R.string.common_empty_msg), R.drawable.ic_exception)
        // Each click runs the listener of the overlay currently shown. Only the empty and
        // network-error overlays are clicked, so clicks ends at 2.
        frame.getChildAt(1).performClick()
        activity.showError(View.OnClickListener { clicks++ }, "")
        assertMessage(frame.getChildAt(1), activity.getString(R.string.common_error_msg), R.drawable.ic_error)
        activity.showError(View.OnClickListener { clicks++ })
        assertMessage(frame.getChildAt(1), "加载失败，请点击重试", R.drawable.ic_error)
        activity.showNetworkError(View.OnClickListener { clicks++ })
        assertMessage(frame.getChildAt(1), activity.getString(R.string.common_no_network_msg), R.drawable.ic_exception)
        frame.getChildAt(1).performClick()
        assertEquals(2, clicks)

        // showPrompt with only an icon hides the message text.
        activity.getLoadingView().showPrompt(R.drawable.ic_error)
        assertEquals(View.GONE, frame.getChildAt(1).findViewById<View>(R.id.message_info).visibility)
        // Closing twice is harmless and leaves only the original child.
        activity.closeLoadingView()
        activity.closeLoadingView()
        assertEquals(1, frame.childCount)
    }

    @Test
    fun statusViewsOnConstraintAndLinearLayouts() {
        // The target extra chooses which container hosts the overlays.
        val constraint = open("target" to R.id.constraint)
        val cl = constraint.findViewById<ConstraintLayout>(R.id.constraint)
        constraint.showLoading()
        constraint.showEmpty(View.OnClickListener { }, "没有订单")
        // The ConstraintLayout starts empty, so the overlay is its only child. The empty overlay
        // replaced the loading one, and closing removes it.
        assertEquals(1, cl.childCount)
        assertMessage(cl.getChildAt(0), "没有订单", R.drawable.ic_exception)
        constraint.closeLoadingView()
        assertEquals(0, cl.childCount)

        val linear = open("target" to R.id.linear)
        val ll = linear.findViewById<LinearLayout>(R.id.linear)
        // In a LinearLayout, the overlay goes in at index 0, before the layout's own TextView. A
        // repeated show still leaves only one overlay.
        linear.showLoading("加载中")
        linear.showLoading("加载中")
        assertEquals(2, ll.childCount)
        assertEquals("加载中", ll.getChildAt(0).findViewById<TextView>(R.id.loading_msg).text)
        linear.closeLoadingView()
        assertEquals(1, ll.childCount)
        assertTrue(ll.getChildAt(0) is TextView)
    }

    /**
     * Compares the message text, and the resource id the icon drawable was created from, read
     * through its shadow.
     */
    private fun assertMessage(view: View, text: String, icon: Int) {
        assertEquals(text, view.findViewById<TextView>(R.id.message_info).text)
        assertEquals(icon, shadowOf(view.findViewById<ImageView>(R.id.message_icon).drawable).createdFromResId)
    }

    @Test
    fun setResultsReportsOkToTheCaller() {
        val activity = open()
        // setResults sets RESULT_OK and finishes. isResult accepts the intent it produced, but
        // rejects both null and a bare Intent.
        activity.setResults()
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        assertTrue(activity.isFinishing)
        assertTrue(activity.isResult(shadow.resultIntent))
        assertFalse(activity.isResult(null))
        assertFalse(activity.isResult(Intent()))
    }

    @Test
    fun tvActivityRunsItsHooksStatusViewsAndResult() {
        // The TV variant records no onCreateData entry and has no toolbar. It shares the overlays,
        // the result handling and the zero-layout rejection.
        val activity = Robolectric.buildActivity(TvScreenActivity::class.java, Intent().putExtra("name", "电视")).setup().get()
        assertEquals(listOf("onIntentBundle:电视", "initData", "initListener", "initCreate"), activity.calls)
        assertEquals(null, activity.findViewById<View>(R.id.toolbar))
        val frame = activity.findViewById<FrameLayout>(R.id.frame)
        activity.showLoading("加载中")
        assertEquals(2, frame.childCount)
        activity.closeLoadingView()
        assertEquals(1, frame.childCount)
        activity.setResults()
        assertTrue(activity.isResult(shadowOf(activity).resultIntent))
        assertFalse(activity.isResult(null))

        try {
            Robolectric.buildActivity(TvScreenActivity::class.java, Intent().putExtra("layout", 0)).create()
            fail()
        } catch (e: IllegalArgumentException) {
        }
    }

    @Test
    fun disposablesAreClearedOnDestroy() {
        val controller: ActivityController<ScreenActivity> = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        // Disposable.empty starts undisposed. Destroying the activity must dispose everything
        // added to its container once the main looper has run.
        val disposable = io.reactivex.rxjava3.disposables.Disposable.empty()
        controller.get().get().add(disposable)
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(disposable.isDisposed)
    }
}
