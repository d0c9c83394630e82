/*
 * Wraps one SharedPreferences file, opened in private mode under the name getAppName returns for
 * MchApplication, behind a lazily created singleton. Writes pick the editor method by the runtime
 * type of the value and are applied asynchronously; reads pick the getter by the type of the
 * default.
 */
package com.bravinex.framework.kotlin.utils

import android.content.Context
import android.content.SharedPreferences

import com.bravinex.framework.kotlin.baseAppLication.MchApplication

import kotlin.LazyThreadSafetyMode

/**
 * @desc   :  封装的SharedPreferences 工具类 基于MchApplication
 */

@Suppress("unused", "MemberVisibilityCanBePrivate")
class SharedPreferencesTool private constructor() {


    companion object {
        /**
         * SYNCHRONIZED lazy initialisation lets concurrent first callers share one instance.
         */
        val instance: SharedPreferencesTool by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SharedPreferencesTool()
        }
    }

    private var  spName = getAppName(MchApplication.instance)

    private var sp: SharedPreferences =
        MchApplication.instance.getSharedPreferences(spName, Context.MODE_PRIVATE)




    /**
     *
     * @param key String
     * @param value Any
     */
    fun setValue(key: String, value: Any) {
        val ed = sp.edit()
        // Values of any other type are silently skipped, though apply still runs.
        when (value) {
            is String -> ed.putString(key, value)
            is Int -> ed.putInt(key, value)
            is Long -> ed.putLong(key, value)
            is Float -> ed.putFloat(key, value)
            is Boolean -> ed.putBoolean(key, value)
        }
        ed.apply()
    }

    /**
     * @param key String
     * @param defaultValue Any Int Long String Boolean Float 支持这些类型 其他类型抛出异常
     * @return Any
     */
    fun getValue(key: String, defaultValue: Any): Any? {
        // The default's type must match how the key was stored, or SharedPreferences throws
        // ClassCastException; getString may return null, hence the nullable result.
        return when (defaultValue) {
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is String -> sp.getString(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            else -> throw IllegalArgumentException("SharedPreferences 类型错误")
        }
    }

    /**
     * 传入key 移除
     * @param key String
     */
    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    /**
     * Removes every key in this file, applied asynchronously.
     */
    fun clear() {
        sp.edit().clear().apply()
    }
}
