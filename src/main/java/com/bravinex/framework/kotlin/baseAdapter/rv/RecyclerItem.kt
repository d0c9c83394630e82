package com.bravinex.framework.kotlin.baseAdapter.rv

import com.bravinex.framework.kotlin.dslBuilder.RecyclerItemBuilder

/**
 * Desc:  适配器item配置对象
 */

class RecyclerItem<T>(val layoutId: Int,
                      val viewType: Int,
                      val recyclerBuilder: ((RecyclerItemBuilder<T>.() -> Unit))? = null)
