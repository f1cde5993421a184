/*
 * Draws a loading ring as a stroked arc whose sweep and color are driven by animators.
 * startLoading sweeps the arc from 0 to 360 degrees, then starts an endless color pulse.
 * finishLoading stops the pulse, pins the full circle and fades to the finished color. Each
 * animated change goes through the angle or currRingColor setters, which schedule a redraw, and
 * cancel stops every animator, also on detach.
 */
package com.ralrevan.checkLoader

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrevan.ui.face.R

internal class RingView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val size = context.resources.getDimension(R.dimen.ring_size)
    private val strokeW = context.resources.getDimension(R.dimen.ring_stroke_width)
    private val rect = RectF()

    private val finishedRingColor = ContextCompat.getColor(context, R.color.elementFaceUiCheckmarkButton)
    private val solidRingColor = ContextCompat.getColor(context, R.color.elementFaceUiRingColor)

    /**
     * Writes through to the paint, which the public color property also writes, so whichever is
     * set last is drawn.
     */
    private var currRingColor = solidRingColor
        set(value) {
            field = value
            paint.color = value
            postInvalidateOnAnimation()
        }
    var angle = 0f
        set(value) {
            field = value
            postInvalidateOnAnimation()
        }

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = strokeW
    }
    private val ringProgressAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        addUpdateListener { valueAnimator ->
            angle = valueAnimator.animatedValue as Float
        }
    }
    // Pulses between the solid ring color and a translucent version of it
    private val ringBreathingAnimator = ValueAnimator.ofArgb(solidRingColor, solidRingColor and 0x00ffffff or 0x66000000).apply {
        duration = 500
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { valueAnimator ->
            currRingColor = valueAnimator.animatedValue as Int
        }
    }

    private var ringFinishingAnimator: ValueAnimator? = null

    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
        }

    fun startLoading(dur: Long, doOnEnd: (() -> Unit)? = null) {
        ringProgressAnimator.duration = dur
        angle = ringProgressAnimator.animatedValue as Float
        // This drops the previous call's end callback but keeps the update listener, so repeated
        // calls never fire a stale doOnEnd.
        ringProgressAnimator.removeAllListeners()
        ringProgressAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }
            // The pulse begins only after the full sweep, once the ring is closed.
            override fun onAnimationEnd(animator: Animator) {
                ringBreathingAnimator.start()
                doOnEnd?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        ringProgressAnimator.start()
    }

    fun finishLoading(doOnEnd: (() -> Unit)? = null) {
        ringBreathingAnimator.cancel()
        angle = 360f
        // A new animator is built on each call and kept so cancel can stop it; it fades from the
        // solid color, not from the current pulse color.
        ringFinishingAnimator = ValueAnimator.ofArgb(solidRingColor,finishedRingColor).apply {
            duration = 300
            addUpdateListener { valueAnimator ->
                currRingColor = valueAnimator.animatedValue as Int
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }
                override fun onAnimationEnd(animator: Animator) {
                    doOnEnd?.invoke()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            start()
        }
    }

    fun cancel() {
        // Listeners go first because Android's cancel also reports an end, which would otherwise
        // start the pulse and run the caller's callback.
        ringProgressAnimator.removeAllListeners()
        ringProgressAnimator.cancel()
        ringBreathingAnimator.end()
        // Cancelling still delivers onAnimationEnd, so the doOnEnd given to finishLoading runs
        // here too.
        ringFinishingAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // width / 4 is integer division; for width 200, stroke 8 and size 100, left is 54 and
        // right 154.
        rect.left = width / 4 + strokeW / 2
        rect.top = height / 4 + strokeW / 2
        rect.right = width / 4 + (size + strokeW / 2)
        rect.bottom = height / 4 + (size + strokeW / 2)
        canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint)
    }


    /**
     * The angle assignment schedules the redraw that shows the restored color and empty arc.
     */
    fun reset() {
        this.color = ContextCompat.getColor(context, R.color.elementFaceUiRingColor)
        this.clearAnimation()
        this.angle = 0f
    }

    companion object {
        /**
         * Android measures angles clockwise from three o'clock, so 270 starts the sweep at the
         * top.
         */
        private const val START_ANGLE_POINT = 270f
    }

}
