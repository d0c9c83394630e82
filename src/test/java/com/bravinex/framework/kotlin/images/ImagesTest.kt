/*
 * Robolectric tests for the image-loading extensions, using native graphics so real pixels can be
 * read. A MockWebServer serves a 40×20 PNG that is red on the left half and blue on the right half
 * for most paths, fixed bytes for /gif paths and a 404 for /missing. Each check waits on the main
 * looper until Glide replaces the loading placeholder. It then reads pixel colours to tell
 * scaling, cropping, rounding and blurring apart. Glide and the server are torn down after every
 * test.
 */
package com.bravinex.framework.kotlin.images

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.idleUntil
import com.bravinex.framework.kotlin.baseAdapter.list.ListViewHolder
import com.bravinex.framework.kotlin.baseAdapter.rv.RecyclerViewHolder
import com.bravinex.framework.kotlin.utils.downloadPicture
import com.bravinex.framework.kotlin.utils.getCachePath
import com.bravinex.framework.kotlin.utils.getImageBitmap
import com.bravinex.framework.kotlin.utils.getScreenWidth
import com.bravinex.framework.kotlin.utils.loadBlurTransImage
import com.bravinex.framework.kotlin.utils.loadCircleImage
import com.bravinex.framework.kotlin.utils.loadClear
import com.bravinex.framework.kotlin.utils.loadGifImage
import com.bravinex.framework.kotlin.utils.loadImage
import com.bravinex.framework.kotlin.utils.loadImageByProportion
import com.bravinex.framework.kotlin.utils.loadRoundCornerImage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagesTest {
    /** Left half red, right half blue. */
    private val png = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
        // Red for x from 0 to 19 and blue for x from 20 to 39; the pixel checks look on either
        // side of this boundary.
        for (x in 0 until 40) for (y in 0 until 20) setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
    }.let { ByteArrayOutputStream().also { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }.toByteArray() }
    private val gif = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT)

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // The first matching prefix wins, so every /missing path gets a 404.
            override fun dispatch(request: RecordedRequest) = when {
                request.path!!.startsWith("/missing") -> MockResponse().setResponseCode(404)
                request.path!!.startsWith("/gif") -> MockResponse().setBody(Buffer().write(gif))
                else -> MockResponse().setBody(Buffer().write(png))
            }
        }
        start()
    }
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    @After
    fun tearDown() {
        // Glide keeps a process-wide instance; tearing it down stops its state carrying into the
        // next test.
        Glide.tearDown()
        server.shutdown()
    }

    private fun url(path: String) = server.url(path).toString()

    /**
     * Each view is 100×100 px inside the activity's layout, which gives Glide a size to load at.
     */
    private fun imageView() = ImageView(activity).also { root.addView(it, FrameLayout.LayoutParams(100, 100)) }

    private fun waitUntil(check: () -> Boolean) = idleUntil(check = check)

    /**
     * Casts to BitmapDrawable, so any other drawable throws ClassCastException.
     */
    private fun bitmap(drawable: Drawable?) = (drawable as BitmapDrawable).bitmap

    /** Waits until the view shows something other than the loading placeholder, and gives its centre-line colours. */
    private fun loaded(view: ImageView): Bitmap {
        // A bitmap 32 px wide is the loading placeholder, so any other drawable counts as loaded.
        waitUntil { view.drawable != null && !(view.drawable is BitmapDrawable && bitmap(view.drawable).width == 32) }
        return bitmap(view.drawable)
    }

    @Test
    fun loadImageShowsTheImageOrTheErrorPlaceholder() {
        val view = imageView()
        view.loadImage(activity, url("/a.png"))
        val shown = loaded(view)
        // In the 100 px wide result, pixel 45 lies left of the red/blue boundary and pixel 95 lies
        // right of it.
        assertEquals(100, shown.width)
        assertEquals(Color.RED, shown.getPixel(45, 50))
        assertEquals(Color.BLUE, shown.getPixel(95, 50))

        val failed = imageView()
        failed.loadImage(activity, url("/missing.png"))
        // A 404 shows the error placeholder, recognised by its top-left colour.
        waitUntil { failed.drawable != null && bitmap(failed.drawable).getPixel(0, 0) == Color.rgb(120, 30, 30) }

        val file = File(activity.cacheDir, "local.png").apply { writeBytes(png) }
        val local = imageView()
        // A File source loads the same PNG from disk.
        local.loadImage(activity, file)
        assertEquals(Color.BLUE, loaded(local).getPixel(95, 50))

        // cleared: the loaded image gives way to the loading placeholder
        view.loadClear(activity)
        assertEquals(32, bitmap(view.drawable).width)
    }

    @Test
    fun transformedLoadsCropRoundAndBlur() {
        val nothing = imageView()
        // With a null context nothing is loaded and the view stays empty.
        nothing.loadCircleImage(null, url("/c.png"))
        assertNull(nothing.drawable)
        val circle = imageView()
        circle.loadCircleImage(activity, url("/c.png"))
        // The circle crop leaves the corner transparent while the left side of the circle stays
        // red.
        loaded(circle).let { assertEquals(Color.TRANSPARENT, it.getPixel(0, 0)); assertEquals(Color.RED, it.getPixel(20, 50)) }

        val round = imageView()
        round.loadRoundCornerImage(activity, url("/r.png"), roundingRadius = 20)
        loaded(round).let { assertEquals(Color.TRANSPARENT, it.getPixel(0, 0)); assertEquals(Color.RED, it.getPixel(20, 50)) }

        val blur = imageView()
        // A blur with radius 10 mixes the colours near the boundary, so pixel 45 is partly red and
        // partly blue.
        blur.loadBlurTransImage(activity, url("/b.png"), 10)
        val blurred = loaded(blur)
        val nearEdge = blurred.getPixel(45, 50)
        assertTrue(Color.red(nearEdge) in 1..254 && Color.blue(nearEdge) in 1..254)
    }

    @Test
    fun gifLoadsAnimatedOrAsAStillImage() {
        val animated = imageView()
        animated.loadGifImage(activity, url("/gif1"))
        // By default the GIF loads as an animated GifDrawable; tag = false loads it as a still
        // BitmapDrawable instead.
        waitUntil { animated.drawable is GifDrawable }
        val still = imageView()
        still.loadGifImage(activity, url("/gif2"), tag = false)
        waitUntil { still.drawable is BitmapDrawable && bitmap(still.drawable).width != 32 }
    }

    @Test
    fun proportionSizesTheViewFromTheScreenWidth() {
        // Width is 0.5 of the screen and height is width / 0.75; for a 320 px screen that gives
        // 160 × 213, with maxWidth also set to 160.
        val view = imageView().loadImageByProportion(0.5f, 0.75f)
        val width = (getScreenWidth() * 0.5f).toInt()
        assertEquals(width, view.layoutParams.width)
        assertEquals((getScreenWidth() * 0.5f / 0.75f).toInt(), view.layoutParams.height)
        assertEquals(width, view.maxWidth)
    }

    @Test
    fun bitmapsAndCacheFilesReachTheirCallbacks() {
        var bitmap: Bitmap? = null
        // getImageBitmap blocks until the load ends, so it runs on its own thread, and join waits
        // up to 10 s; the bitmap keeps the source's 40 px width.
        Thread { bitmap = getImageBitmap(activity, url("/g.png")) }.apply { start(); join(10_000) }
        assertEquals(40, bitmap!!.width)

        val results = mutableListOf<String>()
        // On success the callback gets a path to a file that exists; a 404 goes to onFailure.
        activity.getCachePath(url("/p.png")) { onSuccess { results += "path:" + File(it).exists() }; onFailure { results += "no path" } }
        waitUntil { results.size == 1 }
        activity.getCachePath(url("/missing.png")) { onSuccess { results += "path" }; onFailure { results += "no path" } }
        waitUntil { results.size == 2 }
        // downloadPicture hands over the decoded 40 px wide bitmap, or calls onFailure for a 404.
        activity.downloadPicture(url("/d.png")) { onSuccess { results += "bitmap:" + it.width }; onFailure { results += "failed" } }
        waitUntil { results.size == 3 }
        activity.downloadPicture(url("/missing.png")) { onSuccess { results += "bitmap" }; onFailure { results += "failed" } }
        waitUntil { results.size == 4 }
        // Each call waits for its own callback before the next starts, so results stay in call
        // order.
        assertEquals(listOf("path:true", "no path", "bitmap:40", "failed"), results)
    }

    @Test
    fun holdersLoadImageUrls() {
        val listHolder = ListViewHolder(activity, root, R.layout.item_row)
        // Both holders' views are attached to root before loading, so Glide can size them.
        root.addView(listHolder.convertView, FrameLayout.LayoutParams(200, 100))
        listHolder.setImageUrl(R.id.image, url("/l.png"))
        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val rvHolder = RecyclerViewHolder.getViewHolder(activity, rv, R.layout.item_row)
        root.addView(rvHolder.itemView, FrameLayout.LayoutParams(200, 100))
        rvHolder.setImageUrl(R.id.image, url("/v.png"))
        loaded(listHolder.getView(R.id.image))
        loaded(rvHolder.getView(R.id.image))
    }
}
