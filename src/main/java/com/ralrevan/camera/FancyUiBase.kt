package com.ralrevan.camera

import android.graphics.Rect
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralrevan.camera.FancyTutorialDialog.TutorialListener
import com.ralrevan.common.ui.ElementDialog
import com.ralrevan.common.ui.IconDialog
import com.ralrevan.common.ui.MessageIcons
import com.ralrevan.common.ui.TitleIconDialog
import com.ralrevan.ui.face.R
import kotlin.math.roundToInt

/**
 * The base class implementation of a custom UI.  You should override this class to create your own
 * custom interface if you plan on fully implementing your own camera UI.
 *
 * This class is here to help with the mundane stuff.  This class does content layout, updating of
 * the progress bar and manage the basic states of the camera.
 */
internal open class FancyUiBase(
    /**
     * The activity hosting this UI.
     */
    protected var activity: BaseFaceActivity
) : IFaceUiDelegate {

    /**
     * A flag indicating if this capture is an enrollment.
     */
    protected var isEnroll: Boolean = false

    /**
     * Whether the intent asked for the primary tutorial.
     */
    protected var showPrimaryTutorial = false

    /**
     * Whether the intent asked for the secondary tutorial.
     */
    protected var showSecondaryTutorial = false

    /**
     * The face stencil.
     */
    protected lateinit var stencilView: FaceStencilView

    /**
     * The text shown with the face stencil.
     */
    protected lateinit var stencilText: TextView


    /**
     * The progress bar for enrollment and capture animation.
     */
    protected lateinit var progressBar: ProgressBar

    /**
     * Listener that continues with the follow-up tutorials when the tutorial completes.
     */
    protected var tutorialListener: TutorialListener = object : TutorialListener {
        // Finishing the primary tutorial starts the chain clear face, then look, then center,
        // which re-enables face detection.
        override fun onComplete() {
            showClearFaceTutorial()
        }

        override fun onCancel() {
            // if the user can't be bothered to actually see what they need to be able to do.
            // no may as well not bother with even trying to use this.
            activity.finish()
        }
    }



    /**
     * @suppress
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_fancy_camera_ui
    }

    /**
     * @suppress
     */
    override fun initUi() {
        val intent = activity.getIntent()

        // Both extras default to false when the intent does not set them.
        showPrimaryTutorial = intent.getBooleanExtra("com.ralrevan.EXTRA_TUTORIAL", false)
        showSecondaryTutorial = intent.getBooleanExtra("com.ralrevan.EXTRA_SECONDARY_TUTORIAL", false)

        stencilView = activity.findViewById(R.id.stencil)
        stencilText = activity.findViewById(R.id.stencilText)
        progressBar = activity.findViewById(R.id.progressBar)

        stencilText.text = null
        // Decides the stencil mode. onEnrollProgressUpdated casts the activity on this same
        // assumption.
        isEnroll = activity is ElementFaceEnrollActivity
        stencilView.isEnroll = isEnroll

        // Either way the flow ends in showCenterTutorial, the step that turns face detection on.
        if (showPrimaryTutorial) {
            showTutorial()
        } else {
            showCenterTutorial()
        }
    }

    /**
     * @suppress
     */
    override fun destroyUi() {
    }

    /**
     * Shows the primary tutorial when the intent asks for it.  Does nothing by default;
     * subclasses override it.
     */
    open fun showTutorial() {}

    /**
     * Show the tutorial for helping the user to hold the phone at eye level.
     */
    private fun showLookTutorial() {
        // Third tutorial step. Ready moves to centering, and the negative action closes the
        // activity.
        TitleIconDialog.show(
            activity as FragmentActivity,
            R.raw.ic_eye_level,
            activity.getString(R.string.hold_phone_eye_level),
            activity.getString(R.string.ready),
            "look_dialog"
        ).listener = (object : ElementDialog.DialogListener {
            override fun onPositiveAction(dialogName: String?) {
                showCenterTutorial() // proceed
            }

            override fun onNegativeAction(dialogName: String?) {
                activity.finish()
            }
        })
    }

    /**
     * Show the tutorial for helping the user to keep their face centered.
     */
    private fun showCenterTutorial() {
        // With the secondary tutorial, detection stays off until the dialog is dismissed.
        // Otherwise a toast is shown and detection resumes at once.
        if (showSecondaryTutorial) {
            IconDialog
                .show(activity as FragmentActivity, MessageIcons.CENTER)
                .onDismissListener = { activity.fdCamPreview.enableFaceDetection(true) }
        } else {
            activity.toastMessage(MessageIcons.CENTER.title)
            activity.fdCamPreview.enableFaceDetection(true)
        }
    }

    /**
     * @suppress
     */
    override fun onDetectionBoundReady(rect: Rect) {
        // This should provide a buffer around the face bounds.
        stencilView.stencilHeightPixel = (rect.height() * 1.1f).roundToInt()

        // Detection is turned off while any tutorial flag is set. The tutorial chain or dialog
        // dismissal turns it back on through showCenterTutorial.
        if (showPrimaryTutorial || showSecondaryTutorial) {
            // there is a tutorial already shown so don't try to compare.
            activity.fdCamPreview.enableFaceDetection(false)
        }
    }

    /**
     * @suppress
     */
    override fun doOnFaceDetected() {
        // No-op
    }

    /**
     * @suppress
     */
    override fun doOnFaceMovedAway() {
        // Detection stops first so no further face events arrive while the warning is shown.
        activity.fdCamPreview.enableFaceDetection(false)
        stencilView.animateState(FaceStencilView.OutlineState.ERROR)

        if (showSecondaryTutorial) {
            IconDialog
                .show(activity as FragmentActivity, MessageIcons.KEEP_CENTERED)
                .onDismissListener = { activity.fdCamPreview.enableFaceDetection(true) }
        } else {
            activity.toastMessage(MessageIcons.KEEP_CENTERED.title)
            activity.fdCamPreview.enableFaceDetection(true)
        }
    }

    /**
     * @suppress
     */
    override fun onEnrollProgressUpdated(progress: Int) {
        // Progress runs 0..100 and maps to a 0..1 fraction, for example 50 becomes 0.5f. The
        // account step runs only once the animation ends at 100 or more, and it needs an enroll
        // activity.
        stencilView.animateEnrollProgress(to = progress / 100f) {
            if (progress >= 100) {
                (activity as ElementFaceEnrollActivity).onAccountCreated()
            }
        }
    }

    /**
     * Show the progress bar
     */
    protected fun showProgressBar() {
        // Fades in over 500 ms by changing alpha only; visibility is left unchanged.
        progressBar.clearAnimation()
        progressBar.animate()
            .alpha(1f)
            .setDuration(500L)
            .start()
    }

    /**
     * Hides the progress bar
     */
    protected fun hideProgressBar() {
        progressBar.clearAnimation()
        // Fades out over 500 ms; the bar stays in the layout at zero alpha.
        progressBar.animate()
            .alpha(0f)
            .setDuration(500L)
            .start()
    }

    /**
     * Second tutorial step. OK moves to the eye level step, and the negative action closes the
     * activity.
     */
    private fun showClearFaceTutorial() {
        TitleIconDialog.show(
            activity as FragmentActivity,
            R.raw.ic_clear_face,
            activity.getString(R.string.clear_face_view),
            activity.getString(R.string.button_ok),
            "clear_face_dialog"
        ).listener = (object : ElementDialog.DialogListener {
            override fun onPositiveAction(dialogName: String?) {
                showLookTutorial() // proceed
            }

            override fun onNegativeAction(dialogName: String?) {
                activity.finish()
            }
        })
    }
}
