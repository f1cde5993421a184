/*
 * Drives the on-screen gaze step. Four corner dot loaders are looked up once in initUi, and
 * showDotAtCorner runs a countdown on one of them, asking the callback to capture a frame partway
 * through and reporting each finished gaze. init must supply the callback and config before faces
 * are detected or dots are shown, since both are lateinit. Face detection reopens the stencil
 * outline and then starts gazing, the first time optionally behind a dialog. A face moving away
 * pauses detection, turns the outline to error and cancels the visible dot. isEnroll decides when
 * a gaze counts as done and whether a running loader is finished before the next dot.
 */
package com.ralrevan.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralrevan.checkLoader.CheckmarkLoaderView
import com.ralrevan.common.ui.IconDialog
import com.ralrevan.common.ui.MessageIcons
import com.ralrevan.ui.face.R

internal class FancyUiGaze(uiHost: BaseFaceActivity) : FancyUiBase(uiHost), IGazeUiDelegate {

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: IGazeUiDelegate.Callback
    private lateinit var gazeConfig: IGazeUiDelegate.GazeConfig

    /**
     * showDotAtCorner's corner argument indexes this list, so the TL, TR, BL, BR order below
     * defines the corner numbering 0 to 3.
     */
    private lateinit var gazeDotList: List<CheckmarkLoaderView>

    /**
     * Corner of the last dot shown, null until the first one; enrollment uses it to finish that
     * dot's loader first.
     */
    private var currGazeIndex: Int? = null

    // The icon dialog for a detected face is shown only the first time
    private var faceDetectedIconShown: Boolean = false

    override fun initUi() {
        super.initUi()
        activity.includeLayout(R.layout.layout_fancy_gaze_ui)
        gazeDotList = listOf(
                activity.findViewById<CheckmarkLoaderView>(R.id.gazeDotTL),
                activity.findViewById<CheckmarkLoaderView>(R.id.gazeDotTR),
                activity.findViewById<CheckmarkLoaderView>(R.id.gazeDotBL),
                activity.findViewById<CheckmarkLoaderView>(R.id.gazeDotBR))
    }

    override fun init(callback: IGazeUiDelegate.Callback, gazeConfig: IGazeUiDelegate.GazeConfig) {
        this.callback = callback
        this.gazeConfig = gazeConfig
    }

    override fun doOnFaceDetected() {
        super.doOnFaceDetected()
        val outlineOpenDurMs = activity.resources.getInteger(R.integer.elementFaceUiOutlineAnimDurMs)
        // Clears an error outline left by doOnFaceMovedAway before the outline is reopened.
        if (stencilView.state === FaceStencilView.OutlineState.ERROR) {
            stencilView.animateState(FaceStencilView.OutlineState.NORMAL,
                    300)
        }
        // Gazing is started only once the outline has finished opening, and the dialog or toast is
        // shown on the UI thread.
        stencilView.animateOutlineProgress(0f, 1f, outlineOpenDurMs) {
            activity.runOnUiThread {
                // With the tutorial on, the first detection starts gazing only when the dialog is
                // dismissed; later detections show a toast and start at once.
                if (showSecondaryTutorial && !faceDetectedIconShown) {
                    IconDialog.show(activity as FragmentActivity, MessageIcons.WATCH_CIRCLES).onDismissListener = { callback.startDoingGaze() }
                    faceDetectedIconShown = true
                } else {
                    activity.toastMessage(MessageIcons.WATCH_CIRCLES.title)
                    callback.startDoingGaze()
                }
            }
        }
    }

    override fun doOnFaceMovedAway() {
        // Detection stays off until the dialog is dismissed, or is turned back on right after the
        // toast when there is no tutorial.
        activity.fdCamPreview.enableFaceDetection(false)

        stencilView.animateState(FaceStencilView.OutlineState.ERROR)
        if (showSecondaryTutorial) {
            IconDialog.show(activity as FragmentActivity, MessageIcons.WATCH_CIRCLES).onDismissListener = { activity.fdCamPreview.enableFaceDetection(true) }
        } else {
            activity.toastMessage(MessageIcons.WATCH_CIRCLES.title)
            activity.fdCamPreview.enableFaceDetection(true)
        }

        hideProgressBar()

        // Stops the countdown of the first visible dot so an interrupted gaze does not go on
        // capturing.
        gazeDotList.firstOrNull{it.visibility == View.VISIBLE}?.cancel()
    }

    override fun stopGaze() {}

    override fun showDotAtCorner(corner: Int, currentCount: Int, maxCount: Int) {

        // Deferred so it can run at once or from finishLoader's completion below.
        val run = {
            val dotView = gazeDotList[corner]

            dotView.skipCheckmark = !isEnroll

            currGazeIndex = corner


            dotView.visibility = View.VISIBLE

            dotView.startGazeCountdown(object : CheckmarkLoaderView.AnimListener {
                // Captures once at 75% of the countdown; raising the threshold to Float.MAX_VALUE
                // afterwards stops later ticks from capturing again.
                var captureAtAnimationDurationPercentage = .75f
                override fun onCountDown(view: CheckmarkLoaderView, percentage: Float) {
                    if (percentage >= captureAtAnimationDurationPercentage) {
                        callback.captureFaceFrame()
                        captureAtAnimationDurationPercentage = Float.MAX_VALUE
                    }
                }

                override fun onCountDownFinished(view: CheckmarkLoaderView, isChecking: Boolean) {
                    // In enrollment a gaze counts when the countdown ends, before the checkmark.
                    if (isEnroll) {
                        callback.onOneGazeDone()
                    }
                }

                override fun onComplete(view: CheckmarkLoaderView, isChecking: Boolean) {

                    // outside enrollment the gaze counts as done once the loader completes
                    if (!isEnroll) {
                        callback.onOneGazeDone()
                        // With maxCount 4, the progress bar appears when the dot with currentCount
                        // 3 completes.
                        if (currentCount == maxCount-1)
                            showProgressBar()
                    }


                    // Fades the dot over 300 ms, then makes it INVISIBLE so it keeps its layout
                    // space.
                    dotView.animate()
                            .alpha(0f)
                            .setDuration(300L)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    dotView.visibility = View.INVISIBLE
                                }
                            }).start()
                }

            }, currentCount, maxCount, isEnroll, gazeConfig.myFlowerDuration, gazeConfig.myLoaderDuration)
        }

        // finish the still running loader before showing the next dot
        val prevIdx = currGazeIndex

        // In enrollment a previous dot whose loader is still running is finished first and the new
        // dot appears from its completion; otherwise it appears immediately.
        if (isEnroll && prevIdx != null && gazeDotList[prevIdx].isRunning) {
            gazeDotList[prevIdx].finishLoader { run() }
        } else {
            run()
        }

    }

    override fun showTutorial() {
        // Events from the dialog go to the shared tutorialListener.
        val dialog = SelfieMoveTutorial()
        dialog.listener = tutorialListener
        dialog.show(activity.supportFragmentManager, "tutorial")
    }

}
