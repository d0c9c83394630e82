/*
 * Blurs Glide images by copying the source into a same-sized ARGB_8888 bitmap taken from Glide's
 * pool and running FastBlur with the given radius on that copy, so the incoming bitmap itself is
 * not drawn over.
 */
package com.bravinex.framework.kotlin.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.internal.FastBlur

/**
 * 毛玻璃效果，radius为模糊半径。
 * Blurs with glide-transformations' FastBlur on every device, without RenderScript (deprecated
 * since API 31).
 */
class MyBlurTransformation(private val radius: Int) : BlurTransformation(radius) {

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        // Drawing at the origin with no Paint copies the pixels one to one and converts any other
        // config to ARGB_8888.
        Canvas(bitmap).drawBitmap(toTransform, 0f, 0f, null)
        return FastBlur.blur(bitmap, radius, true)
    }
}
