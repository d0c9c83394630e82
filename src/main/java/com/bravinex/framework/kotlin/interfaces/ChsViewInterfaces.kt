/*
 * Declares five no-argument setup hooks, covering creation, data, views, view data and listeners.
 */
package com.bravinex.framework.kotlin.interfaces

interface ChsViewInterfaces {

    fun initCreate()

    fun initData()

    fun initView()

    fun initViewData()

    fun initViewListener()
}
