/*
 * A FrameLayout that runs a staged countdown: startGazeCountdown spins the flower, and when that
 * rotation ends startLoader runs the ring loading alongside a linear animator that reports
 * progress to the AnimListener. When the ring's loading callback fires, the listener gets
 * onCountDownFinished, and finishLoader runs at once unless waitForProcessing was set, in which
 * case the caller must call finishLoader later. finishLoader lets the ring finish, pops up the
 * checkmark or the pie, then reports onComplete and clears isRunning. animListener and
 * waitForProcessing are stored at start and read by these later callbacks, and cancel stops every
 * stage.
 */
package com.ralrevan.checkLoader

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.ralrevan.common.ui.CheckmarkView
import com.ralrevan.common.ui.PieView
import com.ralrevan.ui.face.R

class CheckmarkLoaderView: FrameLayout {

    private val ringView: RingView
    private val flower: FlowerView
    private val check: CheckmarkView
    private val pie: PieView
    private var animListener: AnimListener? = null
    /**
     * Read only when finishLoader runs: when true the pie pops up instead of the checkmark.
     */
    var skipCheckmark: Boolean = false
    /**
     * Set true by startGazeCountdown and false by cancel or at the end of the pop-up animation.
     */
    var isRunning: Boolean = false
        private set
    /**
     * Stored for each countdown; decides whether the ring's end callback calls finishLoader
     * itself, and is passed to both onCountDownFinished and onComplete.
     */
    private var waitForProcessing: Boolean = false
    /**
     * Kept in fields so cancel can stop them mid-run.
     */
    private var countdownAnimator: ValueAnimator? = null
    private var popUpAnimator: Animator? = null

    /**
     * Both constructors do the same setup: the layout is inflated without a parent, then added as
     * the only child, with the checkmark and the pie given the same color.
     */
    constructor(context: Context): super(context){
        val v = LayoutInflater.from(context).inflate(R.layout.checkmark_loader_view, null)

        ringView = v.findViewById(R.id.ring)
        flower = v.findViewById(R.id.flower)
        check = v.findViewById(R.id.check)
        pie = v.findViewById(R.id.pie)
        pie.color = ContextCompat.getColor(context, R.color.elementFaceUiOutlineDetectedColor)
        check.setColor(ContextCompat.getColor(context, R.color.elementFaceUiOutlineDetectedColor))
        addView(v)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        val v = LayoutInflater.from(context).inflate(R.layout.checkmark_loader_view, null)

        ringView = v.findViewById(R.id.ring)
        flower = v.findViewById(R.id.flower)
        check = v.findViewById(R.id.check)
        pie = v.findViewById(R.id.pie)
        pie.color = ContextCompat.getColor(context, R.color.elementFaceUiOutlineDetectedColor)
        check.setColor(ContextCompat.getColor(context, R.color.elementFaceUiOutlineDetectedColor))
        addView(v)
    }



    /**
     * Will cancel any on going animations
     *
     * The CheckmarkLoaderView will still be [alpha] 1 and [visibility] visible
     */
    fun startGazeCountdown(animListener: AnimListener?, currentCount: Int, maxCount: Int, waitForProcessing: Boolean, flowerAnimDurMs: Int? = null, loaderAnimDurMs: Int? = null) {
        isRunning = true

        // Also cancels a fade-out still running from cancel(true); otherwise it would keep
        // lowering alpha after the restart.
        animation?.cancel()
        animate().cancel()
        alpha = 1f

        visibility = View.VISIBLE

        // For example, currentCount 2 and maxCount 5 give selectedSlice 3 with 5 slices.
        pie.selectedSlice = currentCount+1
        pie.slices = maxCount

        this.animListener = animListener
        this.waitForProcessing = waitForProcessing

        // Hides any result left over from the previous run.
        check.alpha = 0f
        pie.alpha = 0f
        ringView.reset()
        // The old listener is removed before clearing, so the previous rotation's end callback
        // cannot start a second loader.
        flower.animation?.setAnimationListener(null)
        flower.clearAnimation()
        // FlowerView derives petal size from rotation, so it must start again from 0.
        flower.rotation = 0f
        val rotationAnim = RotationAnimation(flower, 360).apply {
            // A null argument falls back to the duration in the integer resource; the same holds
            // for the loader duration.
            duration = (flowerAnimDurMs ?: context.resources.getInteger(R.integer.elementFaceUiGazeFlowerAnimDurMs)).toLong()
            setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    check.alpha = 0f
                    ringView.alpha = 0f
                    pie.alpha = 0f
                }

                override fun onAnimationEnd(animation: Animation) {
                    // The loader only starts once the flower rotation has ended.
                    startLoader((loaderAnimDurMs ?: context.resources.getInteger(R.integer.elementFaceUiGazeLoaderAnimDurMs)).toLong())
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        flower.startAnimation(rotationAnim)
    }

    /**
     * Cancel animations and fade out the view, not touching [visibility]
     */
    fun cancel(animated: Boolean = true) {
        flower.animation?.setAnimationListener(null)
        flower.clearAnimation()
        ringView.cancel()
        countdownAnimator?.cancel()
        check.clearAnimation()
        pie.clearAnimation()
        // Listeners are removed before cancel because cancelling an Animator also fires
        // onAnimationEnd, which would report onComplete.
        popUpAnimator?.apply { removeAllListeners(); cancel() }
        if (animated) {
            // Fades over 300 ms; visibility stays as it is, and startGazeCountdown cancels this
            // fade.
            animate().alpha(0f).setDuration(300).start()
        } else {
            alpha = 0f
        }
        // Cleared at once, even while the fade is still running.
        isRunning = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // No fade is run once the view is detached, and the listener is dropped so later callbacks
        // do not reach it.
        cancel(false)
        this.animListener = null
    }


    private fun startLoader(animDuration: Long) {
        pie.alpha = 0f
        check.alpha = 0f
        ringView.alpha = 1f

        // When the ring reports the end of loading, the listener is told first, then finishLoader
        // runs unless the caller asked to wait for processing.
        ringView.startLoading(animDuration) {
            animListener?.onCountDownFinished(this, waitForProcessing)
            if (!waitForProcessing) {
                finishLoader()
            }
        }

        // Only animatedFraction is used, so the int values do not matter; because the animator is
        // linear, a 1500 ms duration gives 0.5 at 750 ms.
        countdownAnimator = ValueAnimator.ofInt(animDuration.toInt()).apply {
            duration = animDuration
            interpolator = LinearInterpolator()
            addUpdateListener {
                animListener?.onCountDown(this@CheckmarkLoaderView, it.animatedFraction)
            }
            start()
        }
    }

    /**
     * Public so a caller that waited for processing can finish the run; doOnEnd runs after
     * onComplete.
     */
    fun finishLoader(doOnEnd: ((CheckmarkLoaderView) -> Unit)? = null) {
        ringView.finishLoading {
            animatePopUpEntrance(if (skipCheckmark) pie else check, doOnEnd)
        }
    }

    private fun animatePopUpEntrance(popUpView: View, doOnEnd: ((CheckmarkLoaderView) -> Unit)? = null) {
        // Scales from 0.1 to 1 and fades from 0 to 1 over 300 ms, with an overshoot.
        popUpAnimator = ObjectAnimator.ofPropertyValuesHolder(
            popUpView,
            PropertyValuesHolder.ofFloat(View.SCALE_X, .1f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, .1f, 1f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
        ).apply {
            interpolator = OvershootInterpolator()
            duration = 300
            addListener(object: Animator.AnimatorListener{
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Whichever view popped up, the end state hides the checkmark and shows the
                    // pie.
                    check.alpha = 0f
                    pie.alpha = 1f
                    animListener?.onComplete(this@CheckmarkLoaderView, waitForProcessing)
                    doOnEnd?.invoke(this@CheckmarkLoaderView)
                    this@CheckmarkLoaderView.isRunning = false
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })
            start()
        }
    }

    /**
     * Call order in a run: onCountDown repeatedly during loading, onCountDownFinished once, then
     * onComplete after the pop-up.
     */
    interface AnimListener {
        fun onCountDown(view: CheckmarkLoaderView, animatedFraction: Float)
        fun onComplete(view: CheckmarkLoaderView, waitedForProcessing: Boolean)
        fun onCountDownFinished(view: CheckmarkLoaderView, willWaitForProcessing: Boolean)
    }
}
