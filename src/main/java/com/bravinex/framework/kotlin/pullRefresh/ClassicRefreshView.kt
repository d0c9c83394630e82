/*
 * A pull-to-refresh header or footer view that shows an arrow, a progress bar and a status text,
 * and switches among them as the CanRefresh callbacks arrive. onPositionChange drives the drag
 * phase and flips the arrow with the up or down animation when the pull fraction crosses 1.
 * onRelease shows the progress bar, and onComplete and onReset hide it. The rotated flag is state
 * shared across these callbacks: it stops each animation from restarting on every position update,
 * and all three terminal callbacks clear it.
 */
package com.bravinex.framework.kotlin.pullRefresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.bravinex.framework.kotlin.R

class ClassicRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CanRefresh {

    private val ivArrow: ImageView
    private val tvRefresh: TextView
    private val progressBar: ProgressBar

    private val rotateUp: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_up)
    private val rotateDown: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_down)
    /**
     * True while the arrow is in its flipped-up pose; only onPositionChange sets it.
     */
    private var rotated = false
    private var isHead = false
    var completeStr: CharSequence = "加载完成..."
    var refreshingStr: CharSequence = "正在加载数据中..."
    var pullStr: CharSequence = "下拉刷新..."
    private val pullUpStr = "上拉加载更多..."
    var releaseStr: CharSequence = "可以松手了..."

    init {
        // Inflated without a parent, so the root's layout attributes are dropped and addView
        // applies FrameLayout's default params.
        val v = LayoutInflater.from(context).inflate(R.layout.refresh_loading, null)
        addView(v)
        // These lookups must follow addView, since findViewById searches this view's children.
        tvRefresh = findViewById(R.id.tvRefresh)
        ivArrow = findViewById(R.id.ivArrow)
        progressBar = findViewById(R.id.progressbar)
    }


    override fun onReset() {
        rotated = false
        ivArrow.clearAnimation()
        ivArrow.visibility = View.GONE
        progressBar.visibility = View.GONE
    }

    override fun onPrepare() {

    }

    override fun onComplete() {
        rotated = false
        ivArrow.clearAnimation()
        ivArrow.visibility = View.GONE
        progressBar.visibility = View.GONE
        tvRefresh.text = completeStr
    }

    override fun onRelease() {
        rotated = false
        ivArrow.clearAnimation()
        ivArrow.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        tvRefresh.text = refreshingStr
    }

    override fun onPositionChange(currentPercent: Float) {
        ivArrow.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        // Example: at 0.6 the pull text shows, and if the arrow was flipped, rotateDown plays
        // once; at 1.0 or more releaseStr shows and rotateUp plays once, and later updates on the
        // same side start no animation.
        if (currentPercent < 1) {
            if (rotated) {
                ivArrow.clearAnimation()
                ivArrow.startAnimation(rotateDown)
                rotated = false
            }
            // Footer text comes from pullUpStr, which, unlike the other strings, cannot be set from
            // outside.
            tvRefresh.text = (if (isHead) pullStr else pullUpStr)
        } else {
            tvRefresh.text = releaseStr
            if (!rotated) {
                ivArrow.clearAnimation()
                ivArrow.startAnimation(rotateUp)
                rotated = true
            }
        }
    }

    override fun setIsHeaderOrFooter(isHeader: Boolean) {
        this.isHead = isHeader
        // Only the footer case sets a rotation, as a fixed 180° base under which rotateUp and
        // rotateDown play, so the footer's arrow points the opposite way.
        if (!isHeader) {//为底部旋转180°
            ViewCompat.setRotation(ivArrow, 180f)
        }
    }


}
