/*
 * Extension functions that start Glide loads into an ImageView with a placeholder, an error
 * drawable, a disk-cache mode and a shape transformation (center crop, circle, rounded corners,
 * blur or GIF). They also include helpers that fetch a Bitmap, a cached file path or a download
 * outside any view. The plain and circle loads share getOptions, while the rounded and blur loads
 * build equivalent options around a combined CenterCrop transformation. In all of these, a zero
 * drawable id skips that drawable, and useCache true selects DiskCacheStrategy.NONE while false
 * selects ALL. The non-view helpers hand results to callers through the DSL builders' mSuccess and
 * mFailure lambdas.
 */
package com.bravinex.framework.kotlin.utils

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.FloatRange
import androidx.annotation.IntRange

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bravinex.framework.kotlin.R
import com.bravinex.framework.kotlin.dslBuilder.CachePathCallBackBuilder
import com.bravinex.framework.kotlin.dslBuilder.DownloadCallBackBuilder
import com.bravinex.framework.kotlin.rxAndroid.MchRxAsyncTask

import java.io.File
import java.util.concurrent.ExecutionException

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 图片加载工具类
 */
fun ImageView.loadImage(
    context: Context,
    path: Any,
    placeholder: Int = R.drawable.image_loading,
    errorId: Int = R.drawable.image_error,
    useCache: Boolean = false
) {
    Glide.with(context)
        .load(path)
        .apply(getOptions(placeholder, errorId, useCache))
        .into(this)
}

/**
 * 加载圆形图片
 */

fun ImageView.loadCircleImage(
    context: Context?,
    path: Any,
    placeholder: Int = R.drawable.image_loading,
    errorId: Int = R.drawable.image_error,
    useCache: Boolean = false
) {
    // A null context starts no request at all, so the view keeps whatever it showed before.
    context?.let {
        Glide.with(it)
            .load(path)
            .apply(getOptions(placeholder, errorId, useCache).circleCrop())
            .into(this)
    }

}

/**
 * 加载图片并设置圆角
 */
fun ImageView.loadRoundCornerImage(
    context: Context,
    path: Any,
    roundingRadius: Int = 10,
    placeholder: Int = R.drawable.image_loading,
    errorId: Int = R.drawable.image_error,
    useCache: Boolean = false
) {
    // CenterCrop runs first so the rounded corners (margin 0) are cut from the already cropped
    // bitmap, not from the source's own bounds.
    val options = RequestOptions.bitmapTransform(
        MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(roundingRadius, 0)
        )
    )
    if (placeholder != 0)
        options.placeholder(placeholder)
    if (errorId != 0)
        options.error(errorId)
    if (useCache) {
        options.diskCacheStrategy(DiskCacheStrategy.NONE)
    } else {
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    Glide.with(context)
        .load(path)
        .apply(options)
        .into(this)
}

/**
 * 加载毛玻璃效果图片
 */

fun ImageView.loadBlurTransImage(
    context: Context,
    path: Any,
    @IntRange(from = 0, to = 25) radius: Int,
    placeholder: Int = R.drawable.image_loading,
    errorId: Int = R.drawable.image_error,
    useCache: Boolean = false
) {
    // The blur is applied after cropping, so it works on the pixels that will actually be
    // displayed.
    val options = RequestOptions.bitmapTransform(
        MultiTransformation(
            CenterCrop(),
            MyBlurTransformation(radius)
        )
    )
    if (placeholder != 0)
        options.placeholder(placeholder)
    if (errorId != 0)
        options.error(errorId)
    if (useCache) {
        options.diskCacheStrategy(DiskCacheStrategy.NONE)
    } else {
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    Glide.with(context)
        .load(path)
        .apply(options.dontAnimate())
        .into(this)
}

/**
 * 加载Gif文件
 * @param tag 是否显示gif动画(true:显示动画，false：只显示图片)
 */
fun ImageView.loadGifImage(
    context: Context,
    path: Any,
    placeholder: Int = R.drawable.image_loading,
    errorId: Int = R.drawable.image_error,
    tag: Boolean = true
) {
    // With tag false, asBitmap decodes a GIF source as a still Bitmap instead of an animation.
    // Unlike getOptions, both branches pass placeholder and errorId through even when they are 0.
    if (tag) {
        Glide.with(context)
            .asGif()
            .load(path)
            .apply(
                RequestOptions()
                    .placeholder(placeholder)
                    .error(errorId)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            )
            .into(this)

    } else {
        Glide.with(context)
            .asBitmap() //强制Glide返回一个Bitmap对象
            .load(path)
            .apply(RequestOptions().placeholder(placeholder).error(errorId))
            .into(this)
    }


}

/**
 * 清理资源
 */
fun ImageView.loadClear(context: Context) {
    Glide.with(context).clear(this)
}

/**
 * 通过widthProportion按比例缩放imageView
 * widthAndHeightProportion 为宽和高的比值
 * widthProportion 为宽占据屏幕的比值
 *
 */
fun ImageView.loadImageByProportion(
    @FloatRange(from = 0.0, to = 1.0) widthProportion: Float,
    @FloatRange(from = 0.0, to = 1.0) widthAndHeightProportion: Float
): ImageView {
    val screenWidth: Int = getScreenWidth()
    val para: ViewGroup.LayoutParams = layoutParams
    //设置图片的相对于屏幕的宽高比
    para.width = (screenWidth * widthProportion).toInt()
    // The height is the width divided by the width-to-height ratio. For example, screenWidth 1080,
    // widthProportion 0.5 and ratio 0.75 give a width of 540 and a height of 720.
    para.height = (screenWidth * widthProportion / widthAndHeightProportion).toInt()
    layoutParams = para
    // The max bounds are pinned to the same size, so the drawable cannot be laid out larger than
    // the computed box.
    maxWidth = para.width
    maxHeight = para.height
    return this
}

/**
 * 构建RequestOptions
 */
private fun getOptions(placeholder: Int, errorId: Int, useCache: Boolean = false): RequestOptions {
    val options = RequestOptions()
    if (placeholder != 0)
        options.placeholder(placeholder)
    if (errorId != 0)
        options.error(errorId)
    if (useCache) {
        options.diskCacheStrategy(DiskCacheStrategy.NONE)
    } else {
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
    }
    // centerCrop is added last, after the cache mode, and the callers that add circleCrop apply it
    // on top of this result.
    return options.centerCrop()
}

/**
 * 获取bitmap
 */
fun getImageBitmap(context: Context, url: String): Bitmap? {
    try {
        // submit().get() blocks the calling thread until Glide has decoded the full bitmap.
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .submit()
                .get()
    } catch (e: InterruptedException) {
        e.printStackTrace()
    } catch (e: ExecutionException) {
        e.printStackTrace()
    }
    // An interrupt or a failed load only prints the stack trace and yields null. Other exception
    // types propagate to the caller.
    return null
}

/**
 * 获取缓存图片路径
 */

fun Context.getCachePath(imageUrl: String, callBack: (CachePathCallBackBuilder.() -> Unit)) {
    MchRxAsyncTask<File>(
        context = this, callBack = {
            onThread {
                // downloadOnly with SIZE_ORIGINAL stores the unresized source in Glide's disk
                // cache and returns that cache File.
                Glide.with(this@getCachePath)
                    .downloadOnly()
                    .load(imageUrl)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get()
            }
            onUi { file: File? ->
                logCatI("文件路径：:${file!!.absolutePath}")
                // A new builder is configured from callBack for each outcome, so the caller's
                // lambda runs again on success or failure. A missing mSuccess is silently ignored.
                CachePathCallBackBuilder().apply(callBack).mSuccess?.invoke(file.absolutePath)
            }
            onError {
                CachePathCallBackBuilder().apply(callBack).mFailure?.invoke()
            }
        })
}

/**
 * 直接下载获取bitmap
 *
 */

fun Context.downloadPicture(
    url: String,
    callback: DownloadCallBackBuilder.() -> Unit
) {
    // submit() with no size requests the original dimensions. The returned future is discarded, so
    // this call does not block; results arrive only through the listener.
    Glide.with(this)
            .asBitmap()
            .load(url)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                ): Boolean {
                    // A failure with a null exception never reaches mFailure.
                    e?.let {
                        DownloadCallBackBuilder().apply(callback).mFailure?.invoke(it)

                    }
                    // Returning false lets Glide continue its normal failure handling.
                    return false
                }

                override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                ): Boolean {

                    resource?.let {
                        DownloadCallBackBuilder().apply(callback).mSuccess?.invoke(
                                it
                        )
                    }

                    // Returning false keeps Glide's default delivery of the bitmap to the target.
                    return false
                }
            }).submit()
}
