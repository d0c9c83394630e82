/*
 * Application base that installs MultiDex when the base context attaches and exposes itself
 * through the static instance from onCreate onward.
 */
package com.bravinex.framework.kotlin.baseAppLication

import android.annotation.SuppressLint
import android.content.Context
import androidx.multidex.MultiDex
import org.litepal.LitePalApplication

/**
 * Desc: 在application.class中 继承app
 */

open class MchApplication : LitePalApplication() {

    companion object{
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: Context
    }

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so reading it before this line runs throws.
        instance = this
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }
}
