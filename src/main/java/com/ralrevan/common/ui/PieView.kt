/*
 * Draws a circle split into equal wedges, starting at twelve o'clock and going clockwise. The
 * first selectedSlice wedges are filled with the accent paint and the rest with gray. Each wedge's
 * outline is then erased with a DST_OUT stroke, so the wedges appear separated by transparent
 * gaps. The view's size comes from dimension resources. Setting selectedSlice or color triggers a
 * redraw.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrevan.ui.face.R

class PieView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val size = context.resources.getDimensionPixelSize(R.dimen.pie_view_size)
    private val strokeWidth = context.resources.getDimensionPixelSize(R.dimen.pie_view_stroke_width)
    private val defaultPaint: Paint
    private val selected: Paint
    private val stroke: Paint
    val circle: RectF

    var slices = 6
    var selectedSlice = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Angle of one wedge in degrees; for example, 6 slices give 60° each.
     */
    val sweep: Float
        get() = 360f / slices

    init {
        defaultPaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.gray_text)
            style = Paint.Style.FILL
        }

        selected = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.colorAccent)
            style = Paint.Style.FILL
        }

        stroke = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = Color.GREEN
            // DST_OUT clears the already drawn pixels under the stroke and uses only the paint's
            // alpha, so the green hue never shows.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            strokeWidth = this@PieView.strokeWidth.toFloat()
            strokeCap = Paint.Cap.ROUND
        }

        // The view measures size + strokeWidth, so this rect leaves a strokeWidth margin on every
        // side for the stroke.
        circle = RectF(strokeWidth.toFloat(), strokeWidth.toFloat(), size * 1f, size * 1f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(size + strokeWidth, size + strokeWidth)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        (1..slices).forEach {
            // drawArc measures angles clockwise from three o'clock, so -90 puts wedge 1 at the
            // top; with 6 slices, wedge 2 starts at -30.
            val start = -90 + (it - 1) * sweep
            canvas.drawArc(
                    circle,
                    start,
                    sweep,
                    true,
                    if (it <= selectedSlice) selected else defaultPaint)
            // Drawn after each fill, this cuts the wedge's edges out of what was just painted.
            canvas.drawArc(
                    circle,
                    start,
                    sweep,
                    true,
                    stroke)
        }
    }

    var color: Int
        get() = selected.color
        set(value) {
            selected.color = value
            invalidate()
        }
}
