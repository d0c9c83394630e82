/*
 * Robolectric tests for the pull-to-refresh views, the custom XML views and the helpers for time,
 * preferences, toasts, logging, the keyboard, the activity stack and storage. Native graphics mode
 * makes drawing write real pixels, which the dashed-line check reads back. Each test reads state
 * through Robolectric shadows: the main looper clock for delayed hiding, ShadowToast and ShadowLog
 * for messages, the shadow InputMethodManager for the keyboard, and ShadowEnvironment with
 * ShadowStatFs for storage. Every test gets a freshly set-up ScreenActivity to host views and to
 * call activity extensions on.
 */
package com.bravinex.framework.kotlin.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.permissionUtil.PermissionUtils
import com.bravinex.framework.kotlin.pullRefresh.ClassicRefreshView
import com.bravinex.framework.kotlin.pullRefresh.NetworkPromptView
import com.bravinex.framework.kotlin.screens.ScreenActivity
import com.bravinex.framework.kotlin.utils.*
import com.bravinex.framework.kotlin.view.CommentsEditText
import com.bravinex.framework.kotlin.view.DashedLine
import com.bravinex.framework.kotlin.view.MarqueeText
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewsUtilsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity. setup() takes
     * it through create, start and resume with no intent extras, so all of ScreenActivity's
     * defaults apply.
     */
    private val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
    private val activity = controller.get()
    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun classicRefreshViewFollowsThePull() {
        val view = ClassicRefreshView(activity)
        val text = view.findViewById<TextView>(R.id.tvRefresh)
        val arrow = view.findViewById<ImageView>(R.id.ivArrow)
        val progress = view.findViewById<ProgressBar>(R.id.progressbar)
        // In header mode, pull ratios below 1 show the pull-down text and ratios from 1 up show
        // the release text.
        view.setIsHeaderOrFooter(true)
        view.onPositionChange(0.5f)
        assertEquals("下拉刷新...", text.text)
        assertEquals(View.VISIBLE, arrow.visibility)
        // Crossing 1 starts the arrow's animation, which is kept so the next steps can compare
        // against it.
        view.onPositionChange(1.2f)
        val up = arrow.animation
        view.onPositionChange(1.5f)
        assertEquals("可以松手了...", text.text)
        // Staying past 1 (1.2, then 1.5) keeps the same animation instead of starting a new one.
        assertSame(up, arrow.animation)
        view.onPositionChange(0.2f)
        // Falling back below 1 replaces it with a different animation.
        assertNotEquals(up, arrow.animation)
        // Release shows the loading text with the progress bar. Completion then hides the bar, and
        // reset hides the arrow.
        view.onRelease()
        assertEquals("正在加载数据中..." to View.VISIBLE, text.text to progress.visibility)
        view.onComplete()
        assertEquals("加载完成..." to View.GONE, text.text to progress.visibility)
        view.onReset()
        assertEquals(View.GONE, arrow.visibility)

        // Footer mode shows the pull-up text and turns the arrow by 180 degrees at the same 0.5
        // ratio.
        view.setIsHeaderOrFooter(false)
        view.onPositionChange(0.5f)
        assertEquals("上拉加载更多..." to 180f, text.text to arrow.rotation)
    }

    @Test
    fun networkPromptHidesItselfAfterFourSeconds() {
        val prompt = NetworkPromptView(activity)
        activity.setContentView(prompt)
        prompt.showPrompt()
        assertEquals(View.VISIBLE, prompt.visibility)
        // The looper is idled in two steps, 3,900 ms and then 200 ms. The 4,000 ms hide therefore
        // lands between the two checks, at 4,100 ms in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_900))
        assertEquals(View.VISIBLE, prompt.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, prompt.visibility)
        // hidePrompt right after showPrompt hides the view at once, without waiting for the delay.
        prompt.showPrompt()
        prompt.hidePrompt()
        assertEquals(View.GONE, prompt.visibility)
    }

    @Test
    fun xmlViewsDrawMarqueeAndReportBack() {
        val root = activity.layoutInflater.inflate(R.layout.views, null)
        val dashed = root.findViewById<DashedLine>(R.id.dashed)
        val bitmap = Bitmap.createBitmap(100, 4, Bitmap.Config.ARGB_8888)
        // Layout gives the view its 100 by 4 size; without it the width would be 0 and nothing
        // would be drawn.
        dashed.layout(0, 0, 100, 4)
        dashed.draw(Canvas(bitmap))
        // Samples on the top row: green dashes at x=1 and x=9, and a transparent gap (0) at x=6.
        assertEquals(Color.GREEN, bitmap.getPixel(1, 0))
        assertEquals(0, bitmap.getPixel(6, 0))
        assertEquals(Color.GREEN, bitmap.getPixel(9, 0))

        val marquee = root.findViewById<MarqueeText>(R.id.marquee)
        // As inflated, the marquee text is single-line and repeats without limit (-1) until
        // setMarqueeNum sets a count.
        assertEquals(TextUtils.TruncateAt.MARQUEE, marquee.ellipsize)
        assertEquals(1, marquee.maxLines)
        assertEquals(-1, marquee.marqueeRepeatLimit)
        marquee.setMarqueeNum(2)
        assertEquals(2, marquee.marqueeRepeatLimit)
        // isFocused is true although the test never requests focus.
        assertTrue(marquee.isFocused)

        val comment = root.findViewById<CommentsEditText>(R.id.comment)
        var backs = 0
        comment.editTextCallbacks = object : CommentsEditText.EditTextCallbacks {
            override fun editTextCallback() { backs++ }
        }
        // Back down, back up and enter up give exactly one callback: a back press fires it once
        // and enter never does.
        comment.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        comment.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        comment.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals(1, backs)
    }

    @Test
    fun timeUtilsConvertAndSplitTimes() {
        // Only the target pattern is given, so the input is read with the default source pattern
        // and the seconds are dropped.
        assertEquals("2018/07/08 17:07", TimeUtils.timeConversion("2018-07-08 17:07:10", toPattern = "yyyy/MM/dd HH:mm"))
        assertEquals("08.07.2018", TimeUtils.timeConversion("2018年07月08日", "yyyy年MM月dd日", "dd.MM.yyyy"))
        // A blank string gives an empty result rather than a parse error.
        assertEquals("", TimeUtils.timeConversion(" ", toPattern = "yyyy"))
        // 59,000 ms prints as minutes and seconds. 3,725,000 ms is 1 h 2 min 5 s, and past an hour
        // the hours are added in front.
        assertEquals("00:59", TimeUtils.millisecondToTime(59_000))
        assertEquals("01:02:05", TimeUtils.millisecondToTime(3_725_000))
        // A leap day in the local time zone, which timeToMillisecond must read back to the same
        // millisecond.
        val millis = GregorianCalendar(2020, Calendar.FEBRUARY, 29, 13, 5, 9).timeInMillis
        assertEquals(millis, TimeUtils.timeToMillisecond("2020-02-29 13:05:09", "yyyy-MM-dd HH:mm:ss"))
        val difference = TimeUtils.getTimeDifference("2020-02-29 13:05:09", "yyyy-MM-dd HH:mm:ss")
        // The difference is now minus that time, so it is positive for a past date; it is checked
        // with 5 seconds of slack.
        assertTrue(difference > 0 && Math.abs(System.currentTimeMillis() - millis - difference) < 5_000)
        // month is 1-based: February gives 2, while Calendar.FEBRUARY is 1. week gives the Chinese
        // weekday name for Saturday, and dayOfYear is 31 + 29 = 60.
        assertEquals(listOf("2020", "2", "29", "星期六", "13", "5", "9", "60"), listOf(TimeUtils.year(millis), TimeUtils.month(millis),
            TimeUtils.day(millis), TimeUtils.week(millis), TimeUtils.hour(millis), TimeUtils.minute(millis), TimeUtils.second(millis), TimeUtils.dayOfYear(millis)))
        // Week of year depends on the locale's first day of the week, so it is checked against
        // Calendar rather than a fixed number.
        assertEquals(GregorianCalendar(2020, Calendar.FEBRUARY, 29).get(Calendar.WEEK_OF_YEAR).toString(), TimeUtils.weekOfYear(millis))
        assertEquals(GregorianCalendar().get(Calendar.AM_PM), TimeUtils.timeAmPm)
    }

    @Test
    fun sharedPreferencesStoreEachType() {
        val prefs = SharedPreferencesTool.instance
        // Stores one value of each supported type: String, Int, Long, Float and Boolean. getValue
        // picks the type to read from its default.
        prefs.setValue("s", "文本"); prefs.setValue("i", 1); prefs.setValue("l", 2L); prefs.setValue("f", 1.5f); prefs.setValue("b", true)
        assertEquals(listOf<Any?>("文本", 1, 2L, 1.5f, true),
            listOf(prefs.getValue("s", ""), prefs.getValue("i", 0), prefs.getValue("l", 0L), prefs.getValue("f", 0f), prefs.getValue("b", false)))
        try {
            // A Double default is not supported, so the call throws IllegalArgumentException.
            prefs.getValue("s", 1.0)
            fail()
        } catch (e: IllegalArgumentException) {
        }
        // After remove, or after clear for all keys, getValue gives back the default passed in.
        prefs.remove("i")
        assertEquals(0, prefs.getValue("i", 0))
        prefs.clear()
        assertEquals("无", prefs.getValue("s", "无"))
    }

    @Test
    fun toastsLogsAndExitDelay() {
        toast("短")
        assertEquals("短", ShadowToast.getTextOfLatestToast())
        // longToast takes any value and shows its string form with LENGTH_LONG.
        longToast(12)
        assertEquals("12" to android.widget.Toast.LENGTH_LONG, ShadowToast.getTextOfLatestToast() to ShadowToast.getLatestToast().duration)
        cancelToast()
        // cancelToast cancels the latest toast, and the shadow records the cancel.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled)

        // Without a tag these log under myLog; logCatI here writes under its own tag.
        logCatE("e"); logCatI("i", "tag"); logCatD("d"); logCatW("w")
        // With logTag false, log calls are dropped, so "silent" never reaches ShadowLog. It is set
        // back to true so later calls log again.
        logTag = false
        logCatE("silent")
        logTag = true
        assertEquals(listOf("e", "d", "w"), ShadowLog.getLogsForTag("myLog").map { it.msg })
        assertEquals("i", ShadowLog.getLogsForTag("tag").single().msg)

        // The first press only shows the press-again toast. A second press, with no time passed,
        // finishes the activity.
        activity.finishDelay()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.finishDelay()
        assertTrue(activity.isFinishing)
        var exited = false
        // The overload with a lambda runs it on this call, which again follows the previous press
        // at once.
        activity.finishDelay { exited = true }
        assertTrue(exited)
    }

    @Test
    fun keyboardAndActivityHelpers() {
        val edit = EditText(activity).also { activity.setContentView(it) }
        edit.requestFocus()
        // The shadow tracks soft input visibility as set by show, hide and toggle.
        val imm = shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        activity.showSoftInput(edit)
        assertTrue(imm.isSoftInputVisible)
        activity.hideSoftInput(edit)
        assertFalse(imm.isSoftInputVisible)
        activity.toggleSoftInput()
        assertTrue(imm.isSoftInputVisible)
        // Robolectric gives the window no IME insets and its InputMethodManager is never active:
        // isKeyBoard says hidden and hintKeyBoard leaves the keyboard alone
        assertFalse(activity.isKeyBoard())
        activity.hintKeyBoard()
        assertTrue(imm.isSoftInputVisible)
        // The state bits are masked out of softInputMode, so adjust bits in the same field do not
        // affect the check.
        activity.banAutomaticPopupInput()
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
            activity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)

        // Gives true for PermissionUtils.PermissionActivity and false for TvScreenActivity; this
        // test starts neither.
        assertTrue(app.isClassExistsInStack(PermissionUtils.PermissionActivity::class.java))
        assertFalse(app.isClassExistsInStack(com.bravinex.framework.kotlin.screens.TvScreenActivity::class.java))
        // With no argument, the app's own package is checked; an unknown package gives false.
        assertTrue(app.isAppRun())
        assertFalse(app.isAppRun("com.other.app"))
        // Compared with true, so a null result also fails.
        assertEquals(true, app.isAppFront())
    }

    @Test
    fun sdCardHelpers() {
        // With the card mounted, its path is the external storage directory with a trailing
        // separator.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertTrue(isSdCardEnable())
        val sd = getSdCardPath()
        assertEquals(Environment.getExternalStorageDirectory().absolutePath + File.separator, sd)
        // Registers 10 available blocks for the card root. ShadowStatFs uses 4,096-byte blocks, so
        // a file path under the root yields 10 × 4,096 = 40,960 free bytes.
        ShadowStatFs.registerStats(sd, 100, 10, 10)
        assertEquals(10L * 4096, getFreeBytes(sd + "a.txt"))
        // While the card is mounted, the disk cache dir is the app's external cache dir.
        assertEquals(app.externalCacheDir!!.path, getDiskCacheDir())
        getAllSDCardPath().forEach { assertTrue(File(it).isDirectory) }

        // Removing the card makes isSdCardEnable false and the card path empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertFalse(isSdCardEnable())
        assertEquals("", getSdCardPath())
        // with no card, a path under the data directory reads the data directory
        val data = Environment.getDataDirectory().absolutePath
        // 20 available blocks give 20 × 4,096 = 81,920 bytes.
        ShadowStatFs.registerStats(data, 100, 20, 20)
        assertEquals(20L * 4096, getFreeBytes("$data/a.txt"))
    }
}
