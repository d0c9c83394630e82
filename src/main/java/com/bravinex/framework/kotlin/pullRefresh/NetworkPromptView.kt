/*
 * A banner view that shows a centred no-connection message and hides itself a few seconds after it
 * appears. showPrompt makes it visible and starts a countdown whose onFinish calls hidePrompt,
 * which hides the view and cancels the countdown. Detaching the view also cancels the countdown.
 */
package com.bravinex.framework.kotlin.pullRefresh

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravinex.framework.kotlin.R

class NetworkPromptView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The countdown runs 4000 ms with 1000 ms ticks; onTick does nothing, so the banner hides
     * about four seconds after showPrompt.
     */
    private var countDownTimer: CountDownTimer? = object : CountDownTimer(4000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            hidePrompt()
        }
    }

    init {
        init()
    }

    private fun init() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.networkBg))
        // These padding values are raw pixels, not density-independent units.
        setPadding(16, 32, 16, 32)
        val textView = TextView(context).apply {
            text = "没有网络连接, 请稍后再试"
            setTextColor(ContextCompat.getColor(context, R.color.networkTitle))
            textSize = 15f
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            layoutParams = params
        }
        addView(textView)
    }


    fun showPrompt() {
        visibility = View.VISIBLE
        try {
            countDownTimer?.start()
        } catch (e: Exception) {
        }

    }

    fun hidePrompt() {
        visibility = View.GONE
        try {
            // When onFinish calls this method, the timer has already ended, so the cancel only
            // matters for manual calls.
            countDownTimer?.cancel()
        } catch (e: Exception) {
        }

    }

    /**
     * Cancelling on detach stops onFinish from calling hidePrompt on a detached view; the timer is
     * kept, so showPrompt after reattaching auto-hides again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.apply {
            cancel()
        }
    }
}
