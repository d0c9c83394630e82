/*
 * Starts ExampleActivity and checks that its list shows both rows, that a row click sets the
 * title, and that showLoading adds a view to the content container which closeLoadingView removes
 * again.
 */
package com.bravinex.framework.kotlin.example

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravinex.framework.kotlin.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExampleActivityTest {

    @Test
    fun exampleShowsItsListAndLoadingView() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // Idling lets the RecyclerView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        assertEquals(2, list.childCount)
        assertEquals("香蕉", list.getChildAt(1).findViewById<TextView>(R.id.text).text)
        list.getChildAt(1).performClick()
        assertEquals("香蕉", activity.title)

        val content = activity.findViewById<FrameLayout>(R.id.content)
        activity.showLoading("稍等")
        // The loading view sits at index 1, after the layout's own content at index 0.
        assertEquals("稍等", content.getChildAt(1).findViewById<TextView>(R.id.loading_msg).text)
        activity.closeLoadingView()
        assertEquals(1, content.childCount)
    }
}
