package com.ralrevan.camera

import com.ralrevan.ui.face.R

/**
 * This is an implementation that should be used if you do not want to build your own UI
 * implementation.
 */
internal class FancyUiDefault(uiHost: BaseFaceActivity) : FancyUiBase(uiHost), IOriginalUiDelegate {

    /**
     * The callback used to trigger a capture.
     */
    private var callback: IOriginalUiDelegate.Callback? = null

    /**
     * Ensures one outline animation and capture per detection. It is cleared when the face moves
     * away.
     */
    private var faceAlreadyDetected = false

    override fun setCallback(callback: IOriginalUiDelegate.Callback) {
        this.callback = callback
    }

    override fun destroyUi() {
        callback = null

        super.destroyUi()
    }

    override fun doOnFaceDetected() {
        super.doOnFaceDetected()

        if (!faceAlreadyDetected) {
            faceAlreadyDetected = true

            // Animate the bounds when the face is found.
            if (stencilView.state === FaceStencilView.OutlineState.ERROR) {
                // An earlier move-away left the stencil in the error state, so it is restored
                // first.
                stencilView.animateState(FaceStencilView.OutlineState.NORMAL, 300)
            }

            val duration =
                activity.getResources().getInteger(R.integer.elementFaceUiOutlineAnimDurMs)

            stencilView.animateOutlineProgress(0f, 1f, duration) {
                // After destroyUi clears the callback, an animation that ends late neither
                // captures nor shows the completion marker.
                if (callback == null) {
                    return@animateOutlineProgress
                }

                callback?.capture()
                stencilView.showCompletionMarker()
            }
        }
    }

    override fun doOnFaceMovedAway() {
        super.doOnFaceMovedAway()
        faceAlreadyDetected = false
    }

    override fun showTutorial() {
        val dialog = SelfieTutorial()
        // Completing this tutorial leads to the clear face step, and cancelling it closes the
        // activity.
        dialog.listener = tutorialListener
        dialog.show(activity.supportFragmentManager, "tutorial")
    }
}
