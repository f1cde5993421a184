/*
 * Animates a view's rotation linearly from its current angle to a target, requesting layout each
 * frame.
 */
package com.ralrevan.checkLoader

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class RotationAnimation(private val view: View, newAngle: Int) : Animation() {
    /**
     * Read when constructed, not when the animation starts.
     */
    private val oldAngle: Float = view.rotation
    private val newAngle: Float = newAngle.toFloat()

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        view.rotation = oldAngle + (newAngle - oldAngle) * interpolatedTime
        view.requestLayout()
    }

}
