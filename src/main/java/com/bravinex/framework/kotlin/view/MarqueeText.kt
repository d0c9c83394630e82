/*
 * A single-line TextView that scrolls its text as a marquee without real focus: isFocused always
 * returns true, because TextView runs a marquee only for a focused or selected view. Every
 * constructor applies the same setup, and setMarqueeNum can change the repeat count later.
 */
package com.bravinex.framework.kotlin.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 单行文本跑马灯失效解决方案
 */
class MarqueeText : AppCompatTextView {

    private fun setAttr() {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // marqueeNum is still -1 here, meaning repeat indefinitely, until setMarqueeNum.
        marqueeRepeatLimit = marqueeNum
        isSingleLine = true
    }

    override fun isFocused(): Boolean {
        //是否获取焦点
        return true
    }

    /**
     * 跑马灯循环次数
     */
    private var marqueeNum = -1

    /**
     * The field and the live repeat limit are both updated, so the new count applies to the
     * current marquee.
     */
    fun setMarqueeNum(marqueeNum: Int) {
        this.marqueeNum = marqueeNum
        marqueeRepeatLimit = marqueeNum
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setAttr()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setAttr()
    }

    constructor(context: Context) : super(context) {
        setAttr()
    }
}
