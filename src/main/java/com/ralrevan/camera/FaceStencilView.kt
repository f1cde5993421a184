/*
 * Draws a face-shaped stencil over a tinted background: the face area is punched out of the
 * background, the outline is stroked, and optional progress strokes and a completion bitmap are
 * drawn on top. Callers drive it through the animate methods and showCompletionMarker, whose
 * animators write the public progress and colour properties. Each setter clamps or stores its
 * value and schedules a redraw, and onDraw reads that shared state every frame. The outline is
 * path data in a 259 by 381 unit box, scaled in onDraw so its height equals stencilHeightPixel,
 * and progress is a fraction of the path's measured length from its top-centre start.
 */
package com.ralrevan.camera

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.graphics.PathParser
import com.ralrevan.ui.face.R

class FaceStencilView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var colorOutlineNormal: Int
    private var colorOutlineDetected: Int
    private var colorOutlineError: Int
    private var colorEnrollProgress: Int
    private var colorStencilBackground: Int
    private var completionIconDrawable: Int

    /**
     * Must run before the property initializers below it, because outlineColor, the paints and the
     * second init block read these colours and the icon id.
     */
    init {
        context.obtainStyledAttributes(attrs, R.styleable.FaceStencilView).let {
            colorOutlineNormal =
                it.getColor(R.styleable.FaceStencilView_outlineColorNormal, DEFAULT_COLOR_OUTLINE_NORMAL)
            colorOutlineDetected =
                it.getColor(R.styleable.FaceStencilView_outlineColorDetected, DEFAULT_COLOR_OUTLINE_DETECTED)
            colorOutlineError =
                it.getColor(R.styleable.FaceStencilView_outlineColorError, DEFAULT_COLOR_OUTLINE_ERROR)
            colorEnrollProgress =
                DEFAULT_COLOR_ENROLL_PROGRESS
            colorStencilBackground =
                it.getColor(R.styleable.FaceStencilView_stencilBackground, DEFAULT_STENCIL_BACKGROUND_COLOR)
            // Falls back to R.drawable.ic_check when the attribute is absent; the second init
            // block rasterizes whichever drawable this names.
            completionIconDrawable = it
                .getResourceId(R.styleable.FaceStencilView_completionIcon, R.drawable.ic_check)
            // Releases the typed array, so every read from it has to come before this call.
            it.recycle()
        }
    }

    /**
     * Set only inside this class: by animateState, and back to DETECTED when the completion marker
     * finishes hiding.
     */
    var state: OutlineState = OutlineState.NORMAL
        private set

    /**
     * Public, as are enrollProgress and outlineColor: the ObjectAnimators below set them by name.
     */
    var outlineProgress = 0f
        set(value) {
            // Clamped so onDraw always multiplies pathLen by a fraction in 0..1; for example 1.2
            // is stored as 1.
            field = value.coerceIn(0f, 1f)
            postInvalidateOnAnimation()
        }

    var enrollProgress = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            postInvalidateOnAnimation()
        }

    /**
     * The initializer bypasses the setter, so linePaint takes the same normal colour from its own
     * block.
     */
    var outlineColor: Int = colorOutlineNormal
        set(value) {
            field = value
            linePaint.color = value
            postInvalidateOnAnimation()
        }

    /**
     * Cleared only by animateState(ERROR) and set again by animateOutlineProgress or a NORMAL or
     * DETECTED state; while false, onDraw skips the walked line and its dot.
     */
    private var showingOutlineProgress: Boolean = true

    private val showingEnrollProgress: Boolean
        get() {
            // Exactly 1f is reachable because the setter clamps, so enroll progress appears only
            // once the outline walk is complete, in DETECTED state and in enroll mode.
            return outlineProgress == 1f && state == OutlineState.DETECTED && isEnroll
        }

    private val fullPath: Path = PathParser.createPathFromPathData(PATH_STRING)

    private val walkedPath = Path()

    private val enrollProgressPath = Path()

    /**
     * forceClosed treats the contour as closed, so pathLen includes any closing segment; it is
     * built once because fullPath never changes.
     */
    private val pathMeasure = PathMeasure(fullPath, true)

    private val pathLen = pathMeasure.length

    /**
     * Receives the x, y of the progress head from getPosTan and is reused every frame instead of
     * allocating.
     */
    private val posArray = FloatArray(2)

    private val enrollPosArray = FloatArray(2)

    // dot paint and path
    private val dotPath = Path().apply {
        // Radius 8 in path units; it is drawn under the stencil scale, so on screen it grows with
        // stencilHeightPixel.
        addCircle(0f, 0f, 8f, Path.Direction.CW)
    }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = colorOutlineDetected
    }

    // outline paint
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Stroke widths set in these paints are applied under the canvas scale in onDraw, so the
        // drawn width is this value times the stencil scale.
        strokeWidth = 1.5f.toDp(context)
        color = colorOutlineNormal
    }

    // progress paint
    private val walkedLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.toDp(context)
        strokeCap = Paint.Cap.ROUND
        color = colorOutlineDetected
    }

    // enroll progress paint
    private val enrollProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3.toDp(context)
        strokeCap = Paint.Cap.SQUARE
        color = colorEnrollProgress
    }

    // background paint
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = colorStencilBackground
    }

    // cut out bg paint
    private val cutoutPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // DST_OUT erases the destination wherever this paint covers, making the face area of the
        // background transparent; only coverage matters, not colour.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    private var outlineProgressAnimator: ObjectAnimator? = null
    private var enrollProgressAnimator: ObjectAnimator? = null
    private var outlineColorAnimator: ObjectAnimator? = null

    // Animate stencil
    fun animateOutlineProgress(
            from: Float = outlineProgress,
            to: Float,
            animDur: Int? = null ,
            animEndListener: (() -> Unit)? = null
    ) {
        showingOutlineProgress = true
        // Sets the start value at once so the first frame and the duration below both use it.
        outlineProgress = from
        outlineProgressAnimator = ObjectAnimator.ofFloat(
                this,
                FaceStencilView::outlineProgress.name,
                from,
                to
        ).apply {
            // Without animDur the time follows the distance left, since outlineProgress now holds
            // the clamped from: from 0.2 to 0.7 gives 5000 * 0.5 = 2500 ms.
            duration = animDur?.toLong() ?: (FULL_DURATION * (to - outlineProgress)).toLong()
            // Starting another animator on the same target and property cancels this one.
            setAutoCancel(true)

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                // Android also calls this after cancel(), so the listener runs when
                // animateOutlineColor or a detach cuts the walk short, not only on completion.
                override fun onAnimationEnd(animator: Animator) {
                    animEndListener?.invoke()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })

            start()
        }
    }

    fun animateEnrollProgress(
            from: Float = enrollProgress,
            to: Float,
            animDur: Int = 600,
            animEndListener: (() -> Unit)? = null
    ) {
        enrollProgress = from
        enrollProgressAnimator = ObjectAnimator.ofFloat(
                this,
                FaceStencilView::enrollProgress.name,
                from,
                to
        ).apply {
            // A fixed time whatever the distance, unlike the outline walk.
            duration = animDur.toLong()
            setAutoCancel(true)

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    animEndListener?.invoke()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })

            start()
        }
    }

    private fun animateOutlineColor(
            newColor: Int,
            animDur: Int = 500,
            animEndListener: (() -> Unit)? = null
    ) {
        // Interpolates ARGB channels from the colour currently shown, so a state change
        // mid-transition continues from where the colour is.
        outlineColorAnimator = ObjectAnimator.ofArgb(this, FaceStencilView::outlineColor.name, outlineColor, newColor)
            .apply {
                setAutoCancel(true)
                duration = animDur.toLong()
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {

                    }

                    override fun onAnimationEnd(animator: Animator) {
                        animEndListener?.invoke()
                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                })

                start()
            }
        // Any state change stops the outline walk where it stands; the value is kept and the
        // cancelled animator's end listener still runs.
        outlineProgressAnimator?.cancel()
        postInvalidateOnAnimation()
    }

    fun animateState(state: OutlineState, animDur: Int = 500, animEndListener: (() -> Unit)? = null) {
        // The state changes immediately, before the colour transition; the caller's listener runs
        // when the colour animation ends.
        this.state = state
        // ERROR hides the walked line and dot, leaving only the outline in the error colour.
        showingOutlineProgress = when (state) {
            OutlineState.NORMAL, OutlineState.DETECTED -> true
            OutlineState.ERROR -> false
        }
        animateOutlineColor(when (state) {
            OutlineState.NORMAL -> colorOutlineNormal
            OutlineState.ERROR -> colorOutlineError
            OutlineState.DETECTED -> colorOutlineDetected
        }, animDur, animEndListener)
    }

    // Show completion mark for enroll

    private val completionMarkerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }

    /**
     * Both size and alpha factor for the marker; at 0 onDraw skips it.
     */
    private var completionMarkerScale: Float = 0f

    private val completionMarkerAnimatorSet = AnimatorSet()

    private val completionMarkerBitmap: Bitmap

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // Needs completionIconDrawable, which the first init block has already set.
        completionMarkerBitmap = initCompletionMarker()
        completionMarkerAnimatorSet.apply {
            // Show, hold and hide run back to back, 300 + 500 + 300 = 1100 ms in all.
            playSequentially(
                (ValueAnimator.ofFloat(0f, 1f).apply { // show
                    duration = 300
                    addUpdateListener { valueAnimator ->
                        completionMarkerScale = valueAnimator.animatedValue as Float
                        postInvalidateOnAnimation()
                    }
                    // Overshoot pushes the value past 1 before it settles, so the marker briefly
                    // exceeds its bitmap size; onDraw clamps the alpha for this.
                    interpolator = OvershootInterpolator()
                }),
                (ValueAnimator.ofFloat(0f, 0f).apply { // hold
                    duration = 500
                }),
                (ValueAnimator.ofFloat(1f, 0f).apply { // hide
                    duration = 300
                    addUpdateListener { valueAnimator ->
                        completionMarkerScale = valueAnimator.animatedValue as Float
                        postInvalidateOnAnimation()
                    }
                }).apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            // Sets state directly rather than through animateState, so the outline
                            // colour is not animated here.
                            state = OutlineState.DETECTED
                        }

                        override fun onAnimationCancel(animator: Animator) {
                        }

                        override fun onAnimationRepeat(animator: Animator) {
                        }
                    })
                }
            )
        }
    }

    fun showCompletionMarker(animEndListener: (() -> Unit)? = null) {
        completionMarkerAnimatorSet.apply {
            // Stopping first makes every call restart from the show step; cancel also notifies the
            // previous call's listener before it is removed.
            cancel()
            // Removes only the set's own listeners; the hide step's listener that resets state
            // belongs to the child animator and stays.
            removeAllListeners()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    animEndListener?.invoke()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })
            start()
        }
    }

    private fun initCompletionMarker(): Bitmap {
        // Throws if the drawable is null, and Bitmap.createBitmap rejects a drawable without a
        // positive intrinsic size.
        return context.getDrawable(completionIconDrawable)!!.run {
            val bitmap = Bitmap.createBitmap(
                    intrinsicWidth,
                    intrinsicHeight,
                    Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Renders at intrinsic size, so the marker's pixel size is fixed and independent of
            // the stencil scale.
            setBounds(0, 0, canvas.width, canvas.height)
            draw(canvas)
            bitmap
        }
    }

    // Drawing
    internal var stencilHeightPixel: Int = 0
        set(value) {
            field = value
            postInvalidateOnAnimation()
        }

    /**
     * Has no redraw in a setter, so a change shows on the next frame something else requests.
     */
    internal var isEnroll = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // These cancels also run the end listeners of animations still in progress.
        outlineColorAnimator?.cancel()
        outlineProgressAnimator?.cancel()
        // Its end listener is the caller's next step, which a detached view no longer takes.
        enrollProgressAnimator?.removeAllListeners()
        enrollProgressAnimator?.cancel()
        completionMarkerAnimatorSet.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        // For example 762 px gives scale 2, making the stencil 518 by 762 px.
        val scale = stencilHeightPixel.toFloat() / PATH_RAW_HEIGHT.toFloat()

        // Moves the origin to the view centre; the bounds below are expressed around it.
        canvas.translate(width.toFloat() / 2, height.toFloat() / 2)
        val left = -width.toFloat() / 2
        val right = width.toFloat() / 2
        val top = -height.toFloat() / 2
        val bottom = height.toFloat() / 2
        // An offscreen layer confines the DST_OUT cutout to the background drawn here, so content
        // behind the view is not erased. Both cover the view, so they come before the scale.
        val layerCount = canvas.saveLayer(left, top, right, bottom, null)
        canvas.drawRect(left, top, right, bottom, bgPaint)
        canvas.scale(scale, scale)
        // Saved after the scale so the finally block undoes the path-origin shift even if drawing
        // throws.
        val stencilCount = canvas.save()
        // move the path origin so the stencil is centered
        canvas.translate(-PATH_RAW_WIDTH.toFloat() / 2, -PATH_RAW_HEIGHT.toFloat() / 2)
        // Order matters: the cutout clears the face area first, then the outline and progress
        // strokes are drawn over it so they stay visible.
        try {
            // cut out bg
            canvas.drawPath(fullPath, cutoutPaint)

            // stencil line
            canvas.drawPath(fullPath, linePaint)

            if (showingOutlineProgress) {
                // Distance from the path's start at (129.5, 0), the top centre, moving to the
                // right first; 0.25 ends a quarter of the perimeter along.
                val dis = pathLen * outlineProgress
                walkedPath.reset()
                // startWithMoveTo makes the segment begin with a move, and the reset above leaves
                // only this frame's segment in walkedPath.
                pathMeasure.getSegment(0f, dis, walkedPath, true)
                pathMeasure.getPosTan(dis, posArray, null)

                // draw progress
                canvas.drawPath(walkedPath, walkedLinePaint)

                // draw progress dot
                if (outlineProgress > 0 && outlineProgress < 1f) {
                    // Reached only strictly between 0 and 1, so the head dot vanishes at the start
                    // and once the loop is complete.
                    val x = posArray[0]
                    val y = posArray[1]
                    val dotCount = canvas.save()
                    canvas.translate(x, y)
                    try {
                        canvas.drawPath(dotPath, dotPaint)
                    } finally {
                        canvas.restoreToCount(dotCount)
                    }
                }
            }

            if (showingEnrollProgress) {
                // Measured from the same start as the outline walk, drawn in the wider enroll
                // stroke.
                val dis = pathLen * enrollProgress
                enrollProgressPath.reset()
                pathMeasure.getSegment(0f, dis, enrollProgressPath, true)
                pathMeasure.getPosTan(dis, enrollPosArray, null)

                // draw progress
                canvas.drawPath(enrollProgressPath, enrollProgressPaint)
            }

            // complete indicator
            if (completionMarkerScale != 0f && state != OutlineState.ERROR) {
                // Skipped in ERROR; moves the origin to the stencil's top centre and applies
                // 1/scale so the bitmap keeps its own pixel size.
                val markerCount = canvas.save()
                canvas.translate(PATH_RAW_WIDTH.toFloat() / 2, 0f)
                canvas.scale(1f / scale, 1f / scale)
                // Fades with size: scale 0.5 gives alpha 127, and an overshoot of 1.1 gives 280,
                // clamped to 255.
                completionMarkerPaint.alpha = (255 * completionMarkerScale).toInt().coerceIn(0, 255)
                val markerScaleCount = canvas.save()
                // Scaling about the origin keeps the bitmap centred on the top-centre point while
                // it grows and shrinks.
                canvas.scale(completionMarkerScale, completionMarkerScale, 0f, 0f)
                try {
                    canvas.drawBitmap(
                            completionMarkerBitmap,
                            -completionMarkerBitmap.width.toFloat() / 2,
                            -completionMarkerBitmap.height.toFloat() / 2,
                            completionMarkerPaint
                    )
                } finally {
                    canvas.restoreToCount(markerScaleCount)
                }
                canvas.restoreToCount(markerCount)
            }
        } finally {
            canvas.restoreToCount(stencilCount)
        }
        // Composites the layer, with its transparent face hole, onto the view.
        canvas.restoreToCount(layerCount)
    }

    /**
     * ERROR hides walked progress and the completion marker; DETECTED, together with isEnroll and
     * a finished walk, shows enroll progress.
     */
    enum class OutlineState {
        NORMAL, ERROR, DETECTED
    }

    companion object {
        /**
         * Size of the box the path data is written in; onDraw centres and scales by these.
         */
        private const val PATH_RAW_HEIGHT = 381
        private const val PATH_RAW_WIDTH = 259

        private const val PATH_STRING =
                "M129.5,0 C217,0 250.8118,62.875765 257.1,111.481945 C260.56731508,138.388567 258.26,207.680596 258.124,219.847677 C258.132,299.723435 175,381 129.5,381 C84,381 1,299.723435 1,219.847677 C1.41,207.680596 -1.56,138.388567 1.91,111.481945 C8.2,62.875765 42.15,0 129.5,0 Z"

        /**
         * Milliseconds for a full 0 to 1 outline walk when no duration is given.
         */
        private const val FULL_DURATION = 5000

        // Default colors
        private const val DEFAULT_COLOR_OUTLINE_NORMAL = -0x4d4d4e
        /**
         * Signed ARGB ints used when the matching attribute is absent.
         */
        private const val DEFAULT_COLOR_OUTLINE_DETECTED = -0xff5701
        private const val DEFAULT_COLOR_OUTLINE_ERROR = -0x1ff3f4
        private const val DEFAULT_COLOR_ENROLL_PROGRESS = -0xffa101
        private const val DEFAULT_STENCIL_BACKGROUND_COLOR = -0x56000000
    }
}
