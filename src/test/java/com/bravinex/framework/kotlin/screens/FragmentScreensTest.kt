/*
 * Hosts a fragment, a page fragment, a dialog fragment, a bottom sheet and a custom view in a
 * FragmentActivity created for each test. It checks hook order, overlays, visibility reports,
 * dialog size and back handling, sheet styling, the application instance and HttpDialog. Fragments
 * are added with commitNow, so their views and hooks exist as soon as add returns. Dialogs show
 * through the main looper and need idle first. Each screen records its callbacks in calls, which
 * are compared as whole ordered lists, so an extra or missing hook fails the check.
 */
package com.bravinex.framework.kotlin.screens

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.baseAppLication.MchApplication
import com.bravinex.framework.kotlin.dialog.HttpDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.rxjava3.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FragmentScreensTest {

    /**
     * Created and set up for each test instance. Pausing and resuming it later drives the page
     * fragment's visibility reports.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val host = controller.get()

    private fun add(fragment: Fragment) {
        // commitNow adds the fragment synchronously, so its view and hooks have run when add
        // returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * Drains queued main-thread work, which dialog fragments need before their dialog can be read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun fragmentInflatesItsLayoutAndRunsHooksAfterTheActivity() {
        val fragment = ScreenFragment().apply { arguments = Bundle().apply { putString("name", "页面") } }
        add(fragment)
        // The argument bundle plays the role of the intent extras. Unlike the activity, no
        // onCreateData entry is recorded, and initData is reported with true.
        assertEquals(listOf("onIntentBundle:页面", "initData:true", "initListener", "initCreate"), fragment.calls)
        val frame = fragment.contentView.findViewById<FrameLayout>(R.id.frame)
        fragment.showLoading("加载中")
        // The loading overlay sits after the frame's original child, and closing leaves only that
        // child.
        assertEquals("加载中", frame.getChildAt(1).findViewById<TextView>(R.id.loading_msg).text)
        fragment.showError({ }, "")
        assertEquals(host.getString(R.string.common_error_msg), frame.getChildAt(1).findViewById<TextView>(R.id.message_info).text)
        fragment.closeLoadingView()
        assertEquals(1, frame.childCount)
    }

    @Test
    fun viewPageFragmentSetsUpOnceThenReportsVisibility() {
        val fragment = PageFragment()
        add(fragment)
        // Only initData runs on add. Visibility is reported only by the pause and resume that
        // follow: false, then true.
        assertEquals(listOf("initData"), fragment.calls)
        controller.pause().resume()
        assertEquals(listOf("initData", "visible:false", "visible:true"), fragment.calls)
        fragment.showLoading("加载中")
        assertEquals(2, fragment.findViewById(R.id.frame).let { it as ViewGroup }.childCount)

        host.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        host.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // Detaching reports the fragment as invisible. Reattaching rebuilds the view and runs
        // initData again.
        assertEquals(listOf("initData", "visible:false", "visible:true", "visible:false", "initData"), fragment.calls)
    }

    @Test
    fun dialogFragmentShowsFullWidthAndHandlesBackAsConfigured() {
        val dialog = ScreenDialog()
        dialog.showDialog(host.supportFragmentManager)
        idle()
        val shown = dialog.dialog!!
        assertTrue(shown.isShowing)
        assertEquals(listOf("initData", "initListener", "initCreate"), dialog.calls)
        // The dialog window is stretched to full width and by default can be cancelled by touching
        // outside it.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, shown.window!!.attributes.width)
        assertTrue(shadowOf(shown).isCancelableOnTouchOutside)
        // The fragment's contentView is the parent of the layout's ConstraintLayout inside the
        // dialog.
        assertSame(dialog.contentView, shown.findViewById<ConstraintLayout>(R.id.constraint).parent)

        dialog.showLoading("加载中")
        // The ConstraintLayout host starts empty, so the loading overlay is its only child.
        assertEquals(1, dialog.findViewById(R.id.constraint).let { it as ViewGroup }.childCount)

        // back is left to the dialog: it closes
        shown.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shown.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertFalse(shown.isShowing)
        // With the default settings, the back key dismisses the dialog and never reaches the
        // fragment's back counter.
        assertEquals(0, dialog.backClicks)

        // keyCanBack routes the back key to the fragment, which counts it and keeps the dialog
        // open. outsideCancels false turns off touch-outside cancelling.
        val keeps = ScreenDialog().apply { keyCanBack = true; outsideCancels = false }
        keeps.showDialog(host.supportFragmentManager, "keeps")
        idle()
        assertFalse(shadowOf(keeps.dialog!!).isCancelableOnTouchOutside)
        keeps.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        keeps.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(keeps.dialog!!.isShowing)
        assertEquals(1, keeps.backClicks)
    }

    @Test
    fun bottomSheetOpensExpandedTransparentWithItsHeight() {
        val sheet = ScreenSheet()
        sheet.show(host.supportFragmentManager, "sheet")
        idle()
        val dialog = sheet.dialog as BottomSheetDialog
        assertTrue(dialog.isShowing)
        assertEquals(listOf("initData", "initListener", "initCreate"), sheet.calls)
        val value = TypedValue()
        dialog.context.theme.resolveAttribute(R.attr.bottomSheetStyle, value, true)
        // The sheet's theme points bottomSheetStyle at the transparent style, and the sheet frame
        // gets a transparent background.
        assertEquals(R.style.TransBottomSheetStyle, value.resourceId)
        val frame = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        assertEquals(Color.TRANSPARENT, (frame.background as ColorDrawable).color)
        // The height of 300 is applied both to the frame and as the peek height, and the sheet
        // opens expanded.
        assertEquals(300, frame.layoutParams.height)
        assertEquals(300, sheet.behavior!!.peekHeight)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior!!.state)
        assertTrue(sheet.findViewById(R.id.frame) != null)

        // A style of 0 leaves the Material default modal sheet style in place.
        val plain = ScreenSheet().apply { style = 0 }
        plain.show(host.supportFragmentManager, "plain")
        idle()
        plain.dialog!!.context.theme.resolveAttribute(R.attr.bottomSheetStyle, value, true)
        assertEquals(R.style.Widget_Design_BottomSheet_Modal, value.resourceId)
    }

    @Test
    fun applicationInstanceIsSet() {
        // Robolectric creates the application as MchApplication, and its instance refers to that
        // same object.
        assertSame(RuntimeEnvironment.getApplication(), MchApplication.instance)
        assertTrue(RuntimeEnvironment.getApplication() is MchApplication)
    }

    @Test
    fun mchViewAndHttpDialogShowTheProgressLayout() {
        val view = ScreenView(host)
        view.init(R.layout.screen)
        // init runs the view hooks in this order, with initData reported as true.
        assertEquals(listOf("initData:true", "initView", "initViewData", "initViewListener", "initCreate"), view.calls)

        val httpDialog = HttpDialog(host)
        val title = httpDialog.view.findViewById<TextView>(R.id.loading_title)
        val default = title.text
        // An empty title leaves the default text unchanged.
        httpDialog.setLoadingTitle("")
        assertEquals(default, title.text)
        httpDialog.setLoadingTitle("上传中")
        httpDialog.showDialog()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("上传中", dialog.findViewById<TextView>(R.id.loading_title).text)

        val disposable = Disposable.empty()
        // Pressing back disposes the attached disposable and dismisses the dialog, so the request
        // bound to it ends along with the dialog.
        httpDialog.disposable = disposable
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(disposable.isDisposed)
        assertFalse(dialog.isShowing)
    }
}
