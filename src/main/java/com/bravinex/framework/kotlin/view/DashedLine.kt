/*
 * Draws one dashed line along the view's left edge or top edge, with width, color, dash and gap
 * taken once from the DashedLine styleable attributes. The only constructor requires an
 * AttributeSet, and the values stay fixed after init. Each onDraw builds a fresh Paint and Path,
 * strokes from the origin down the full height or across the full width, and applies a
 * DashPathEffect.
 */
package com.bravinex.framework.kotlin.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.bravinex.framework.kotlin.R

/**
 * 虚线
 */
class DashedLine
constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {

    //线的宽度
    private val lineWidth: Int

    //线的颜色
    private val colorLine: Int

    //虚线的实线长度
    private val dashWidth: Int

    //虚线的间隔长度
    private val dashGap: Int

    /**
     * orientation : 0垂直(Vertical)  1水平(horizontal)
     */
    private val orientation: Int

    init {
        val custom = context.obtainStyledAttributes(attrs, R.styleable.DashedLine)
        // The fallback values are raw pixels, and toInt truncates, so 5.7 px becomes 5.
        dashWidth = custom.getDimension(R.styleable.DashedLine_dashWidth, 5f).toInt()
        dashGap = custom.getDimension(R.styleable.DashedLine_dashGap, 5f).toInt()
        colorLine = custom.getColor(R.styleable.DashedLine_ColorLine, Color.BLACK)
        // Only 0 gives a vertical line; every other value draws a horizontal one.
        orientation = custom.getInt(R.styleable.DashedLine_lineOrientation, 0)
        lineWidth = custom.getDimension(R.styleable.DashedLine_LineWidth, 3f).toInt()
        // The TypedArray is released once all values are copied into the fields and must not be
        // read afterwards.
        custom.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val paint = Paint()
        paint.isAntiAlias = true  //抗锯齿
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth.toFloat() // 线的宽度
        paint.color = colorLine
        val path = Path()
        if (orientation == 0) {
            path.moveTo(0f, 0f) // 此点为多边形的起点
            // The line spans the view, so the view size decides its length.
            path.lineTo(0f, height.toFloat())
        } else {
            path.moveTo(0f, 0f) // 此点为多边形的起点
            path.lineTo(width.toFloat(), 0f)
        }
        /**
         * 设置虚线的间隔和点的长度
         */
        val effects = DashPathEffect(floatArrayOf(dashWidth.toFloat(), dashGap.toFloat(), dashWidth.toFloat(), dashGap.toFloat()), 0f)
        // The intervals alternate dash and gap. With 5 and 5, the line draws 5 px on and 5 px off,
        // and phase 0 starts with a dash at the origin.
        paint.pathEffect = effects
        canvas.drawPath(path, paint)
    }

}
