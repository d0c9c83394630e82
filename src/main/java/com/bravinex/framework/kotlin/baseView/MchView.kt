/*
 * Inflates a layout for an Activity, then runs five init hooks in a fixed order so subclasses can
 * set up data, views, listeners and creation steps.
 */
package com.bravinex.framework.kotlin.baseView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View

import com.bravinex.framework.kotlin.interfaces.ChsViewInterfaces

abstract class MchView(val activity: Activity) : ChsViewInterfaces {
    private val inflater = LayoutInflater.from(activity)
    lateinit var view: View
    fun init(layoutId: Int) {
        view = inflater.inflate(layoutId, null)
        initData()
        initView()
        initViewData()
        initViewListener()
        initCreate()
    }

    /**
     * Throws if called before init has assigned view.
     */
    fun findViewById(id: Int): View {
        return view.findViewById(id)
    }

}
