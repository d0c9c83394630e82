/*
 * A MchBaseActivity screen with its own layout, a fruit list and the loading view, set up by the
 * base class through the overridden hooks. initData creates the adapter that initListener and
 * initCreate then use, so those two rely on it running first. initCreate attaches the list, fills
 * it and closes the loading view it just opened.
 */
package com.bravinex.framework.kotlin.example

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.baseActivity.MchBaseActivity
import com.bravinex.framework.kotlin.baseAdapter.rv.CommonRecyclerAdapter

/**
 * The README's example: an app screen with its own layout, a list and the loading view.
 */
class ExampleActivity : MchBaseActivity() {
    private lateinit var adapter: CommonRecyclerAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to come before super.onCreate so the views created there pick it up.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    override fun getContentViewLayoutID() = R.layout.activity_example

    /**
     * The loading view goes into this container; the test finds it there as the second child.
     */
    override fun getLoadingTargetView(): View? = findViewById(R.id.content)

    override fun initData() {
        adapter = CommonRecyclerAdapter(this, R.layout.item_text) {
            bindHolder { holder, fruit, _ -> holder.setText(R.id.text, fruit) }
        }
    }

    override fun initListener() {
        // Clicking a row sets the screen title to that row's fruit.
        adapter.setOnItemListener { onItemClick { _, fruit, _ -> title = fruit } }
    }

    override fun initCreate() {
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@ExampleActivity)
            adapter = this@ExampleActivity.adapter
        }
        // Loading opens, the two items are added and loading closes within the same call, so no
        // loading view is left afterwards.
        showLoading("正在加载水果...")
        adapter.addAll(listOf("苹果", "香蕉"))
        closeLoadingView()
    }
}
