package com.ralrevan.checkLoader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrevan.ui.face.R
import kotlin.math.ceil

/**
 * One round petal of the FlowerView: a filled circle whose radius FlowerView sets as it spins.
 */
internal class PetalView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var radius = 0f

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.elementFaceUiRingColor)
    }

    /**
     * The caller requests the layout, which measures the view to the new diameter.
     */
    fun setRadius(radius: Float) {
        if (this.radius != radius) {
            this.radius = radius
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = ceil(radius * 2).toInt()
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
