/*
 * An Animation that moves a RingView's angle linearly in interpolated time from its value at
 * construction to newAngle.
 */
package com.ralrevan.checkLoader

import android.view.animation.Animation
import android.view.animation.Transformation

internal class RingAngleAnimation(
    private val ringView: RingView,
    newAngle: Int

): Animation() {

    /**
     * Captured when the animation is built, not when it starts.
     */
    private val oldAngle = ringView.angle
    private val newAngle = newAngle.toFloat()

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        ringView.angle = oldAngle + (newAngle - oldAngle) * interpolatedTime
        ringView.requestLayout()
    }
}
