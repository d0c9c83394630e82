/*
 * Robolectric tests for the ListView and RecyclerView adapters and their view holders. Each
 * adapter test attaches a real list to the activity, idles the main looper so the rows are laid
 * out, and reads the row texts back with texts(). Comparing those texts with the adapter's data
 * shows that every change reaches the screen. Holder tests call the chained setters and read the
 * resulting state of the views.
 */
package com.bravinex.framework.kotlin.lists

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.baseAdapter.list.BaseListAdapter
import com.bravinex.framework.kotlin.baseAdapter.list.ListViewHolder
import com.bravinex.framework.kotlin.baseAdapter.rv.CommonRecyclerAdapter
import com.bravinex.framework.kotlin.baseAdapter.rv.MultiRecyclerAdapter
import com.bravinex.framework.kotlin.baseAdapter.rv.MultiRecyclerListItem
import com.bravinex.framework.kotlin.baseAdapter.rv.RecyclerItem
import com.bravinex.framework.kotlin.baseAdapter.rv.RecyclerViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads R.id.text from every attached child in order, so each row layout needs a view with
     * that ID.
     */
    private fun texts(parent: android.view.ViewGroup) =
        (0 until parent.childCount).map { parent.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }

    @Test
    fun listAdapterBindsRowsAndFollowsItsData() {
        val list = ListView(activity)
        val adapter = BaseListAdapter(activity, R.layout.item_row, mutableListOf("a", "b")) { holder, item, position ->
            holder.setText(R.id.text, "$position:$item")
        }
        list.adapter = adapter
        activity.setContentView(list)
        // Idling lets the ListView lay out its rows before their texts are read.
        idle()
        assertEquals(listOf("0:a", "1:b"), texts(list))

        // Trace from [a, b]: add c gives [a, b, c], z at 0 gives [z, a, b, c], end at 4 (the size)
        // appends, lost at 9 is out of range and ignored, addAll adds d, removing b and then index
        // 0 (z) leaves [a, c, end, d].
        adapter.add("c")
        adapter.add("z", 0)
        adapter.add("end", 4)
        adapter.add("lost", 9)
        adapter.addAll(listOf("d"))
        adapter.remove("b")
        adapter.remove(0)
        idle()
        assertEquals(listOf("a", "c", "end", "d"), adapter.data)
        assertEquals(listOf("0:a", "1:c", "2:end", "3:d"), texts(list))
        // Assigning data replaces the whole list and refreshes the rows.
        adapter.data = listOf("x")
        idle()
        assertEquals(listOf("0:x"), texts(list))

        // a recycled row keeps its holder
        val row = adapter.getView(0, null, list)
        assertSame(row, adapter.getView(0, row, list))
        assertSame(row.tag, ListViewHolder.getViewHolder(activity, row, list, R.layout.item_row))
    }

    @Test
    fun listHolderSettersChangeTheViews() {
        // With no convertView and no parent, getViewHolder inflates a fresh row.
        val holder = ListViewHolder.getViewHolder(activity, null, null, R.layout.item_row)
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        holder.setText(R.id.text, "文本").setTextColor(R.id.text, Color.RED).setImageBitmap(R.id.image, bitmap)
            .setVisible(R.id.image, false).setAlpha(R.id.text, 0.5f)
        val text = holder.getView<TextView>(R.id.text)
        val image = holder.getView<ImageView>(R.id.image)
        assertEquals("文本", text.text)
        assertEquals(Color.RED, text.currentTextColor)
        assertSame(bitmap, (image.drawable as BitmapDrawable).bitmap)
        assertEquals(View.GONE, image.visibility)
        assertEquals(0.5f, text.alpha)
        // The Res variants resolve colour and drawable IDs through the context.
        holder.setTextColorRes(R.id.text, R.color.networkTitle).setImageResource(R.id.image, R.drawable.ic_error)
        assertEquals(activity.getColor(R.color.networkTitle), text.currentTextColor)
        assertEquals(R.drawable.ic_error, shadowOf(image.drawable).createdFromResId)
    }

    /**
     * With no item animator, changes show up in the next layout pass without animation; the list
     * is set as content and laid out before it is returned.
     */
    private fun recycler(adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        itemAnimator = null
        this.adapter = adapter
        activity.setContentView(this)
        idle()
    }

    @Test
    fun recyclerAdapterDslClicksAndNotifications() {
        val events = mutableListOf<String>()
        val adapter = CommonRecyclerAdapter(activity, R.layout.item_row, listOf("a", "b")) {
            // createHolder runs for each new holder and wires clicks on the image child, which
            // onItemChildClick and onItemChildLongClick below receive.
            createHolder { holder, adapter ->
                adapter.addOnChildClickListener(holder, R.id.image).addOnChildLongClickListener(holder, R.id.image)
            }
            bindHolder { holder, item, position -> holder.setText(R.id.text, item); events += "bind:$item@$position" }
        }
        adapter.setOnItemListener {
            onItemClick { _, item, position -> events += "click:$item@$position" }
            onItemLongClick { _, item, position -> events += "long:$item@$position" }
            onItemChildClick { _, view, item, position -> events += "child:${view.id == R.id.image}:$item@$position" }
            onItemChildLongClick { _, _, item, position -> events += "childLong:$item@$position" }
        }
        val rv = recycler(adapter)
        // The first layout binds each row once, in position order.
        assertEquals(listOf("bind:a@0", "bind:b@1"), events)
        rv.getChildAt(1).performClick()
        rv.getChildAt(0).performLongClick()
        rv.getChildAt(1).findViewById<View>(R.id.image).performClick()
        rv.getChildAt(0).findViewById<View>(R.id.image).performLongClick()
        assertEquals(listOf("click:b@1", "long:a@0", "child:true:b@1", "childLong:a@0"), events.drop(2))

        // Each expected list is both the adapter's data and the on-screen texts; lost at 9 changes
        // nothing, and remove(1, [b, c]) drops b and c starting at index 1.
        val steps = listOf<Pair<() -> Unit, List<String>>>(
            { adapter.add("c") } to listOf("a", "b", "c"),
            { adapter.add("z", 0) } to listOf("z", "a", "b", "c"),
            { adapter.add("lost", 9) } to listOf("z", "a", "b", "c"),
            { adapter.addAll(listOf("d", "e")) } to listOf("z", "a", "b", "c", "d", "e"),
            { adapter.remove("z") } to listOf("a", "b", "c", "d", "e"),
            { adapter.remove(3) } to listOf("a", "b", "c", "e"),
            { adapter.remove(1, listOf("b", "c")) } to listOf("a", "e"),
            { adapter.setData(listOf("x", "y", "w")) } to listOf("x", "y", "w"),
            { adapter.clear() } to listOf()
        )
        // Idling after each step lets the notified rows rebind before the comparison.
        for ((step, expected) in steps) {
            step()
            idle()
            assertEquals(expected, adapter.getData())
            assertEquals(expected, texts(rv))
        }
    }

    @Test
    fun recyclerAdapterNotifiesWhereNewRowsLand() {
        val adapter = CommonRecyclerAdapter<String>(activity, R.layout.item_row) {
            bindHolder { holder, item, _ -> holder.setText(R.id.text, item) }
        }
        val rv = recycler(adapter)
        // data arriving for an empty list already on screen
        adapter.setData(listOf("a", "b"))
        idle()
        assertEquals(listOf("a", "b"), texts(rv))

        val inserted = mutableListOf<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        adapter.add("c")
        // an index outside the list inserts nothing, so nothing is announced
        adapter.add("lost", 9)
        // Only c's insert, at position 2 with a count of 1, is announced.
        assertEquals(listOf(2 to 1), inserted)
    }

    @Test
    fun multiAdapterPicksTheLayoutOfEachViewType() {
        // The items carry view types 1 and 2, and each RecyclerItem pairs a layout with the type
        // it serves.
        val items = listOf(MultiRecyclerListItem(listOf("标题"), 1), MultiRecyclerListItem(listOf("行", "列"), 2))
        val adapter = MultiRecyclerAdapter(activity, items,
            RecyclerItem(R.layout.item_text, 1) { bindHolder { holder, item, _ -> holder.setText(R.id.text, item.data[0]) } },
            RecyclerItem(R.layout.item_row, 2) { bindHolder { holder, item, _ -> holder.setText(R.id.text, item.data.joinToString()) } })
        val rv = recycler(adapter)
        assertEquals(listOf("标题", "行, 列"), texts(rv))
        // item_text has no image view and item_row has one, which shows the layout each row got.
        assertEquals(null, rv.getChildAt(0).findViewById<View>(R.id.image))
        assertEquals(R.id.image, rv.getChildAt(1).findViewById<View>(R.id.image).id)
        // a row bound outside a list has no adapter position: its own position picks the layout
        val holder = adapter.createViewHolder(rv, 2)
        // Binding position 1 gives the second item's data joined as "行, 列".
        adapter.bindViewHolder(holder, 1)
        assertEquals("行, 列", holder.getView<TextView>(R.id.text).text)
    }

    @Test
    fun recyclerHolderSettersChangeTheViews() {
        val holder = RecyclerViewHolder.getViewHolder(activity, RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }, R.layout.item_row)
        val text = holder.getView<TextView>(R.id.text)
        holder.setText(R.id.text, "文本").setTextSize(R.id.text, 20f).setTextColor(R.id.text, Color.BLUE)
            .setVisible(R.id.image, false).setAlpha(R.id.image, 0.3f)
        assertEquals("文本", text.text)
        // The default unit is sp, so 20 is converted with the display metrics; COMPLEX_UNIT_PX
        // below keeps 30 as raw pixels.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, activity.resources.displayMetrics), text.textSize)
        assertEquals(Color.BLUE, text.currentTextColor)
        assertEquals(View.GONE, holder.getView<View>(R.id.image).visibility)
        assertEquals(0.3f, holder.getView<View>(R.id.image).alpha)
        holder.setTextSize(R.id.text, 30f, TypedValue.COMPLEX_UNIT_PX).setTextColorRes(R.id.text, R.color.networkTitle)
            .setImageResource(R.id.image, R.drawable.ic_error)
        assertEquals(30f, text.textSize)
        assertEquals(activity.getColor(R.color.networkTitle), text.currentTextColor)
        assertEquals(R.drawable.ic_error, shadowOf(holder.getView<ImageView>(R.id.image).drawable).createdFromResId)
        // getConvertView returns the holder's itemView itself.
        assertSame(holder.itemView, holder.getConvertView())
    }
}
