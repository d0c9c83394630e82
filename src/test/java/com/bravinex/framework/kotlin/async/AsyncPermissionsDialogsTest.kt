/*
 * Robolectric tests for MchRxAsyncTask, PermissionUtils and the dialog helpers. Each test appends
 * callback names to events and waits on them with idleUntil, because task results come back from a
 * background thread through the main looper. Permission tests first set the declared permissions
 * on the shadow package manager and grant or deny them on the shadow application. They then build
 * the PermissionActivity that the request started and call its onRequestPermissionsResult by hand.
 * Dialog tests read the latest AlertDialog or MchDialogTool.mDialog, where a new loading dialog
 * replaces the one already showing.
 */
package com.bravinex.framework.kotlin.async

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.idleUntil
import com.bravinex.framework.kotlin.dialog.MchDialogTool
import com.bravinex.framework.kotlin.permissionUtil.PermissionUtils
import com.bravinex.framework.kotlin.rxAndroid.MchRxAsyncTask
import com.bravinex.framework.kotlin.screens.ScreenActivity
import com.bravinex.framework.kotlin.screens.ScreenFragment
import com.bravinex.framework.kotlin.utils.showConfirmDialogs
import com.bravinex.framework.kotlin.utils.showHttpDialog
import com.bravinex.framework.kotlin.utils.showProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AsyncPermissionsDialogsTest {
    /**
     * Callback names in order of arrival; every assertion compares against this list.
     */
    private val events = mutableListOf<String>()
    /**
     * A fully set-up ScreenActivity, shared as the default owner of tasks and permission requests.
     */
    private val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Waits until at least count events have arrived and prints the list on timeout.
     */
    private fun waitFor(count: Int) = idleUntil({ "got $events" }) { events.size >= count }

    /**
     * True only on the main thread; callbacks record it to show where they ran.
     */
    private fun onMain() = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Idles after the click so the button handler and the dialog dismissal finish before the next
     * assertion.
     */
    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun asyncTaskRunsOffTheMainThreadAndReportsOnIt() {
        // Expected order: onStart, then onThread off the main thread returning "结果", then onUi on
        // the main thread with that value, then onCompleted.
        MchRxAsyncTask<String>(activity, {
            onStart { events += "start" }
            onThread { events += "thread:" + onMain(); "结果" }
            onUi { events += "ui:$it:" + onMain() }
            onCompleted { events += "completed" }
        })
        // Right after the task starts, the host's get() reports a size of 1.
        assertEquals(1, activity.get().size())
        waitFor(4)
        assertEquals(listOf("start", "thread:false", "ui:结果:true", "completed"), events)

        // A throw inside onThread reaches onError as the exception's toString, for example
        // "java.lang.IllegalStateException: 坏了".
        MchRxAsyncTask<String>(activity, { onThread { throw IllegalStateException("坏了") }; onError { events += "error:$it" } })
        waitFor(5)
        // A null result is reported to onError as a NullPointerException, and onUi never adds
        // "ui"; drop(4) checks only these two error lines.
        MchRxAsyncTask<String?>(activity, { onThread { null }; onUi { events += "ui" }; onError { events += "null:$it" } })
        waitFor(6)
        assertEquals(listOf("error:java.lang.IllegalStateException: 坏了", "null:java.lang.NullPointerException"), events.drop(4))

        // A ScreenFragment on a plain FragmentActivity can also own a task, and its result still
        // lands on the main thread.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ScreenFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        MchRxAsyncTask<Int>(fragment, { onThread { 7 }; onUi { events += "fragment:$it:" + onMain() } })
        assertEquals(1, fragment.get().size())
        waitFor(7)
        assertEquals("fragment:7:true", events[6])

        // Started with the application context, neither onStart nor onThread runs; the sleep and
        // idle give them the chance, and the count stays at 7.
        MchRxAsyncTask<Int>(app, { onStart { events += "never" }; onThread { events += "never"; 1 } })
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, events.size)
    }

    @Test
    fun asyncTaskProgressDialogClosesOnCompletionAndOnError() {
        // Passing a message with true shows the loading dialog titled "处理中"; the 200 ms sleep
        // keeps it up long enough to check it before the result closes it.
        MchRxAsyncTask<String>(activity, { onThread { Thread.sleep(200); "好" }; onUi { events += it!! } }, "处理中", true)
        val dialog = MchDialogTool.mDialog!!
        assertTrue(dialog.isShowing)
        assertEquals("处理中", dialog.findViewById<TextView>(R.id.loading_title).text)
        waitFor(1)
        assertFalse(dialog.isShowing)

        // dialogTag alone turns the dialog on, and the error path closes it as well.
        MchRxAsyncTask<String>(activity, { onThread { Thread.sleep(200); throw RuntimeException() }; onError { events += "error" } }, dialogTag = true)
        val failing = MchDialogTool.mDialog!!
        assertTrue(failing.isShowing)
        waitFor(2)
        assertFalse(failing.isShowing)

        // started from a fragment, a task that gives no result closes its dialog too
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ScreenFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // A null result goes down the error path, and the dialog started from the fragment still
        // closes.
        MchRxAsyncTask<String?>(fragment, { onThread { Thread.sleep(200); null }; onError { events += "fragment error" } }, dialogTag = true)
        val fromFragment = MchDialogTool.mDialog!!
        assertTrue(fromFragment.isShowing)
        waitFor(3)
        assertFalse(fromFragment.isShowing)
    }

    private val permissions = PermissionUtils.instance

    /**
     * Replaces the requested-permissions list in the app's package info, as a manifest would
     * declare them.
     */
    private fun requested(vararg names: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = arrayOf(*names)
    }

    /**
     * Requests from the shared activity and records "granted", or "denied:" followed by the denied
     * list.
     */
    private fun request(vararg permission: String) = permissions.create(activity).callback {
        onGranted { events += "granted" }
        onDenied { events += "denied:$it" }
    }.requestMultiPermissions(*permission)

    /** Opens the PermissionActivity that the request started. */
    private fun permissionActivity(): PermissionUtils.PermissionActivity {
        // The request starts PermissionActivity through this Intent; building the activity from it
        // hands over the requested permissions, which the checks below read back.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PermissionUtils.PermissionActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PermissionUtils.PermissionActivity::class.java, intent).setup().get()
    }

    @Test
    fun permissionsGrantedAtOnceOrRequestedThroughTheActivity() {
        requested(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // CAMERA is already granted, so the request reports "granted" at once and no activity is
        // read for it.
        request(PermissionUtils.CAMERA, PermissionUtils.MICROPHONE)
        assertEquals(listOf("granted"), events)

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // With CAMERA denied, the group constant and a raw permission name are both accepted, and
        // the activity asks for exactly those two permissions.
        request(PermissionUtils.CAMERA, Manifest.permission.READ_CONTACTS)
        val host = permissionActivity()
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS),
            shadowOf(host).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS)
        // Empty result arrays still end in "granted": the permissions are checked again on the
        // application, where they were just granted, and the activity finishes.
        host.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        assertTrue(host.isFinishing)
        assertEquals(listOf("granted", "granted"), events)

        // denied, and the system would ask again
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // A true rationale means the system can still ask, so the denial goes straight to onDenied
        // without offering settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        request(PermissionUtils.CAMERA)
        permissionActivity().onRequestPermissionsResult(1, arrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("denied:[${Manifest.permission.CAMERA}]", events[2])

        // from an application context there is no screen for the settings prompt: the denial is reported
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        // From the application context there is no screen for the prompt, so with rationale false
        // the denial is still reported directly.
        permissions.create(app).callback { onDenied { events += "app denied:$it" } }.requestMultiPermissions(PermissionUtils.CAMERA)
        permissionActivity().onRequestPermissionsResult(1, arrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("app denied:[${Manifest.permission.CAMERA}]", events[3])
    }

    @Test
    fun phoneGroupBelowOreoAsksOnlyForPermissionsThatExistThere() {
        // Phone permissions that exist below API 26; READ_PHONE_NUMBERS and ANSWER_PHONE_CALLS
        // came with Oreo and are declared here but never granted.
        val belowO = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, "com.android.voicemail.permission.ADD_VOICEMAIL", Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS)
        requested(*belowO, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.ANSWER_PHONE_CALLS)
        shadowOf(app).grantPermissions(*belowO)
        val sdk = Build.VERSION.SDK_INT
        // Pretends the device runs API 25; finally restores SDK_INT so later tests see the real
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            request(PermissionUtils.PHONE)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // "granted" shows that only the below-Oreo permissions, all of them granted, were checked.
        assertEquals(listOf("granted"), events)
    }

    @Test
    fun deniedForeverOffersTheSettingsAndRechecksOnReturn() {
        requested(Manifest.permission.CAMERA)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        request(PermissionUtils.CAMERA)
        // The rationale stays false here, so the denial counts as permanent and the activity shows
        // the open-settings prompt.
        permissionActivity().onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.permission_open_prompting), shadowOf(prompt).message)
        // The negative button declines the settings and reports the denial.
        click(prompt, AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("denied:[${Manifest.permission.CAMERA}]"), events)

        request(PermissionUtils.CAMERA)
        permissionActivity().onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        // The positive button starts a new PermissionActivity, which opens the app's details
        // settings page for a result.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE)
        val settingsHost = permissionActivity()
        val settings = shadowOf(settingsHost).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:${app.packageName}", settings.intent.dataString)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Coming back from settings, even with RESULT_CANCELED, rechecks the permission; since it
        // was granted meanwhile, "granted" is reported and the activity finishes.
        shadowOf(settingsHost).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(settingsHost.isFinishing)
        assertEquals("granted", events[1])
    }

    @Test
    fun confirmAndProgressDialogs() {
        // Confirm dialog with a title and a message; the negative button keeps its default text
        // "取消".
        activity.showConfirmDialogs("标题", "确定删除吗？", mListener = {
            onConfirmCallBack { events += "confirm" }
            onCancelCallBack { events += "cancel" }
        })
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("标题", shadowOf(confirm).title)
        assertEquals("确定删除吗？", shadowOf(confirm).message)
        assertEquals("取消", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        click(confirm, AlertDialog.BUTTON_NEGATIVE)
        assertFalse(confirm.isShowing)
        // An empty no text hides the cancel button and leaves only confirm.
        activity.showConfirmDialogs(message = "只有确认", no = "", mListener = { onConfirmCallBack { events += "confirm" } })
        val single = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(View.GONE, single.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        click(single, AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("cancel", "confirm"), events)

        activity.showProgressDialog("保存中")
        val progress = MchDialogTool.mDialog!!
        assertEquals("保存中", progress.findViewById<TextView>(R.id.loading_title).text)
        // Showing the HTTP dialog first closes the progress dialog, so mDialog holds only the
        // newest dialog, and dismiss() closes that one.
        activity.showHttpDialog(title = "上传中")
        assertFalse(progress.isShowing)
        val http = MchDialogTool.mDialog!!
        assertTrue(http.isShowing)
        MchDialogTool.dismiss()
        assertFalse(http.isShowing)
    }
}
