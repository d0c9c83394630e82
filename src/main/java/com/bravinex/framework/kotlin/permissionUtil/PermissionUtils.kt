/*
 * Requests Android runtime permissions through a shared singleton and an invisible helper
 * activity, and reports the outcome through a PermissionsCallback. A caller sets a context with
 * create, registers handlers with callback, then calls requestMultiPermissions, which expands
 * group names, keeps only permissions declared in the manifest and not yet granted, and either
 * reports success at once or starts PermissionActivity. The activity asks the system and hands
 * control back to mRequestPermissionsResult, which sorts the denials and may offer the app
 * settings screen, after which checkPermissions checks again. The activity always reads its state
 * from instance, so requests must be made through that singleton for the lists and callback to be
 * seen.
 */
package com.bravinex.framework.kotlin.permissionUtil

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.dslBuilder.PermissionsCallback
import com.bravinex.framework.kotlin.utils.logCatE
import com.bravinex.framework.kotlin.utils.logCatI
import com.bravinex.framework.kotlin.utils.showConfirmDialogs
import kotlin.LazyThreadSafetyMode

@SuppressLint("InlinedApi")
class PermissionUtils {
    private lateinit var mPermissionsDenied: MutableList<String>
     /**
      * Not private because PermissionActivity reads it to build the system request.
      */
     lateinit var mPermissionsRequest: MutableList<String>
    private lateinit var mPermissionsDeniedForever: MutableList<String>
    private lateinit var mPermissionsSettingCheck: MutableList<String>
     /**
      * Filled by callback(); the granted path checks that it is set before using it.
      */
     lateinit var mPermissionsCallback: PermissionsCallback
    private var settingDialog = true
    private lateinit var mContext: Context


    /**
     * Expands a group constant into its member permissions; any other string passes through as a
     * single-element array, e.g. Manifest.permission.CAMERA becomes
     * arrayOf(Manifest.permission.CAMERA).
     */
    private fun getPermissions(permission: String): Array<String> {
        when (permission) {
            CONTACTS -> {
                return GROUP_CONTACTS
            }
            PHONE -> {
                // The pre-O group is the same list without the O-only READ_PHONE_NUMBERS and
                // ANSWER_PHONE_CALLS.
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    GROUP_PHONE_BELOW_O
                } else {
                    GROUP_PHONE
                }
            }
            CALENDAR -> {
                return GROUP_CALENDAR
            }
            CAMERA -> {
                return GROUP_CAMERA
            }
            SENSORS -> {
                return GROUP_SENSORS
            }
            LOCATION -> {
                return GROUP_LOCATION
            }
            STORAGE -> {
                return GROUP_STORAGE
            }
            MICROPHONE -> {
                return GROUP_MICROPHONE
            }
            SMS -> {
                return GROUP_SMS
            }
        }
        return arrayOf(permission)
    }

    /**
     * Must run before any request or grant check, because isGranted and start use mContext;
     * returns this so callback() can be chained.
     */
    fun create(context: Context, settingDialog: Boolean = true): PermissionUtils {
        mContext = context
        this.settingDialog = settingDialog
        return this
    }

    /**
     * Lists the permissions this package declares in its manifest; returns an empty list when none
     * are declared or the package lookup fails.
     */
    fun getAppPermissions(context: Context): List<String> {
        val pm = context.packageManager
        try {
            val permissions = pm.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            return permissions?.let { listOf(*it) } ?: emptyList()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return emptyList()
    }

    //**************************** 外部调用 ****************************//
    //申请权限
    fun requestMultiPermissions(vararg permissions: String) {
        // Below API 23 permissions are granted at install, so success is reported without touching
        // the lists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestCallback()
        } else {
            // All four lists are replaced on each request so results from an earlier request do
            // not carry over.
            mPermissionsDenied = ArrayList()
            mPermissionsDeniedForever = ArrayList()
            mPermissionsRequest = ArrayList()
            mPermissionsSettingCheck = ArrayList()
            val myPermissions = getAppPermissions(mContext)
            for (permissionsList in permissions) {
                val constPermissions = getPermissions(permissionsList)
                for (mPermissions in constPermissions) {
                    // Undeclared permissions are only logged; they are neither requested nor
                    // reported as denied. Example: STORAGE with only READ_EXTERNAL_STORAGE
                    // declared and not granted gives a request list of just that one entry.
                    if (myPermissions.contains(mPermissions)) {
                        if (!isGranted(mPermissions)) {
                            mPermissionsRequest.add(mPermissions)
                        }
                    } else {
                        logCatE("$mPermissions 没有在AndroidManifest中注册")
                    }
                }
            }
            // Everything declared is already granted, or nothing was declared, so no activity is
            // shown.
            if (mPermissionsRequest.isEmpty()) {
                requestCallback()
            } else {
                start(TYPE_PERMISSIONS)
            }
        }
    }

    /**
     * Does nothing when no callback has been registered.
     */
    private fun requestCallback() {
        if (this::mPermissionsCallback.isInitialized) {
            mPermissionsCallback.mGranted?.invoke()
        }
    }

    /**
     * Each call builds a fresh PermissionsCallback, lets the block fill its handlers, and replaces
     * any earlier one.
     */
    fun callback(permissionsCallback: PermissionsCallback.() -> Unit): PermissionUtils {
        val callback = PermissionsCallback()
        permissionsCallback.invoke(callback)
        mPermissionsCallback = callback
        return this
    }

    //判断多个权限是否被授权
    fun isGranted(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (!isGranted(permission)) {
                return false
            }
        }
        return true
    }

    private fun isGranted(permission: String): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    //**************************** 内部调用 ****************************//
    fun mRequestPermissionsResult() {
        for (permission in this.mPermissionsRequest) {
            if (!isGranted(permission)) {
                mPermissionsDenied.add(permission)
                if (settingDialog && mContext is Activity) {
                    // After a denial, a false rationale result means "don't ask again", so only
                    // the app settings screen can grant it. It is checked only when settingDialog
                    // is on and the prompt has an Activity to show on; otherwise every denial goes
                    // straight to mDenied.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext as Activity, permission)) {
                        mPermissionsDeniedForever.add(permission)
                    }
                }
            }
        }
        // With no denials the granted handler runs. If some permissions are denied but none is
        // marked forever, mDenied gets the denied list. If any is marked forever, a dialog offers
        // the settings screen.
        if (mPermissionsDenied.isEmpty()) {
            requestCallback()
        } else {
            if (mPermissionsDeniedForever.isEmpty()) {
                mPermissionsCallback.mDenied?.invoke(mPermissionsDenied)
            } else {
                (mContext as Activity).showConfirmDialogs("授权帮助", mContext.resources.getString(R.string.permission_open_prompting),
                    "去授权", mListener = {
                        onConfirmCallBack { start(TYPE_WRITE_SETTINGS) }
                        onCancelCallBack {
                            // Cancelling the dialog reports every denied permission, not only
                            // those denied forever.
                            mPermissionsCallback.mDenied?.invoke(mPermissionsDenied)
                        }
                    }, cancelable = true)
            }
        }
    }

    /**
     * Runs after the user returns from the app settings screen; it checks every earlier denial, so
     * permissions granted there drop out of the reported list.
     */
    fun checkPermissions() {
        for (permission in mPermissionsDenied) {
            if (!isGranted(permission)) {
                mPermissionsSettingCheck.add(permission)
            }
        }
        if (mPermissionsSettingCheck.isEmpty()) {
            requestCallback()
        } else {
            mPermissionsCallback.mDenied?.invoke(mPermissionsSettingCheck)
        }
    }

    //**************************** 跳转Activity ****************************//
    internal fun start(type:Int){
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-Activity context; the
        // type extra selects the branch in PermissionActivity.onCreate.
        val starter = Intent(mContext, PermissionActivity::class.java)
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        starter.putExtra("type", type)
        mContext.startActivity(starter)
    }

    @RequiresApi(23)
    class PermissionActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // A zero alpha keeps this window invisible, so only the system dialog or the settings
            // screen is seen.
            window.attributes.alpha = 0f
            super.onCreate(savedInstanceState)
            // A missing extra means a permission request.
            val type = intent.getIntExtra("type", TYPE_PERMISSIONS)
            if (type == TYPE_PERMISSIONS) {
                logCatI("list=" + instance.mPermissionsRequest)
                // The request code is not checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, instance.mPermissionsRequest.toTypedArray(), 1)
            } else {
                // Opens this package's details page in system settings; the result comes back to
                // onActivityResult under code 99.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.parse("package:$packageName")
                intent.data = uri
                startActivityForResult(intent, 99)
            }
        }

        /**
         * Any permission result, whatever its request code, starts the evaluation, and the
         * activity then closes.
         */
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            instance.mRequestPermissionsResult()
            finish()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Only the settings return triggers the recheck, but the activity finishes for every
            // result code.
            if (requestCode == 99) {
                instance.checkPermissions()
            }
            finish()
        }
    }

    companion object {

        /**
         * Created lazily under a lock on first access; both the caller and PermissionActivity use
         * this one object.
         */
        val instance: PermissionUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PermissionUtils()
        }

        /**
         * Values sent in the "type" extra to pick between a permission request and the settings
         * screen.
         */
        const val TYPE_PERMISSIONS = 0x01
        const val TYPE_WRITE_SETTINGS = 0x02
        private val GROUP_CALENDAR = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        private val GROUP_CAMERA = arrayOf(Manifest.permission.CAMERA)
        private val GROUP_CONTACTS = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS)

        private val GROUP_LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        private val GROUP_MICROPHONE = arrayOf(Manifest.permission.RECORD_AUDIO)

        private val GROUP_PHONE = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, "com.android.voicemail.permission.ADD_VOICEMAIL", Manifest.permission.USE_SIP,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.ANSWER_PHONE_CALLS)
        private val GROUP_PHONE_BELOW_O = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, "com.android.voicemail.permission.ADD_VOICEMAIL", Manifest.permission.USE_SIP,
                Manifest.permission.PROCESS_OUTGOING_CALLS)
        private val GROUP_SENSORS = arrayOf(Manifest.permission.BODY_SENSORS)
        private val GROUP_SMS = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS)
        private val GROUP_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        /**
         * Group names from Manifest.permission_group that getPermissions expands; callers may pass
         * these or single permission strings.
         */
        const val CALENDAR = Manifest.permission_group.CALENDAR
        const val CAMERA = Manifest.permission_group.CAMERA
        const val CONTACTS = Manifest.permission_group.CONTACTS
        const val LOCATION = Manifest.permission_group.LOCATION
        const val MICROPHONE = Manifest.permission_group.MICROPHONE
        const val PHONE = Manifest.permission_group.PHONE
        const val SENSORS = Manifest.permission_group.SENSORS
        const val SMS = Manifest.permission_group.SMS
        const val STORAGE = Manifest.permission_group.STORAGE
    }
}
