/*
 * A FrameLayout of eight petals in a "remove" group and a "keep" group, whose size follows the
 * view's own rotation. Each draw computes a radius from the rotation, applies it to every petal
 * and asks for a new layout. Once the rotation reaches a threshold, the "remove" group is hidden.
 */
package com.ralrevan.checkLoader

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.ralrevan.ui.face.R

import kotlin.math.sin

class FlowerView(context: Context, attrs: AttributeSet): FrameLayout(context, attrs){

    /**
     * getDimension gives pixels.
     */
    private val MIN_PETAL_RADIUS = context.resources.getDimension(R.dimen.flower_petal_min_size)
    private val MAX_PETAL_RADIUS = context.resources.getDimension(R.dimen.flower_petal_max_size)
    private val petalsToRemove: View
    private val petalsToKeep: View
    private val petals: List<PetalView>

    companion object {
        // Rotation in degrees at or above which the "remove" petals are hidden.
        private const val ALPHA_BREAK_POINT = 320
    }

    init {
        // A ViewGroup skips onDraw by default, and onDraw is what updates the petals.
        setWillNotDraw(false)
        val v = LayoutInflater.from(context).inflate(R.layout.flower_view, null)

        petalsToRemove = v.findViewById<View>(R.id.petal_set_remove)
        petalsToKeep = v.findViewById<View>(R.id.petal_set_keep)

        petals = listOf(
            v.findViewById(R.id.c1r),
            v.findViewById(R.id.c2r),
            v.findViewById(R.id.c3r),
            v.findViewById(R.id.c4r),
            v.findViewById(R.id.c1k),
            v.findViewById(R.id.c2k),
            v.findViewById(R.id.c3k),
            v.findViewById(R.id.c4k),
        )

        addView(v)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // At rotation 0 the radius is the minimum, at 180 it is sin 90° = 1 so MIN + MAX, and at
        // 360 it is back to the minimum.
        val radius = MIN_PETAL_RADIUS + sin(Math.toRadians(rotation.toDouble()/2)) * MAX_PETAL_RADIUS
        petals.forEach {
            it.setRadius(radius.toFloat())
            // A new layout is needed for the changed radius to take effect.
            it.requestLayout()
        }
        if (rotation >= ALPHA_BREAK_POINT) {
            petalsToRemove.alpha = 0f
        } else {
            petalsToRemove.alpha = 1f
        }
    }

}
