package com.ralrevan.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralrevan.common.ui.FullScreenDialog
import com.ralrevan.common.ui.StackedInfoView
import com.ralrevan.ui.face.R

/**
 * A modified version of the full screen dialog.  If used with camera the [dismiss] callback
 * assumes you should continue with attempting to capture an element face.
 *
 * The dialog is meant to represent a tutorial guiding the user in the process of getting their face
 * in the optimal position and being able to capture their face.
 */
abstract class FancyTutorialDialog : FullScreenDialog() {

    /**
     * The listener that will receive call backs about progress of the tutorial.
     */
    var listener: TutorialListener? = null

    /**
     * The stacked view widget shown in the dialog.
     */
    lateinit var stackedView: StackedInfoView

    /**
     * @suppress
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after super.onCreateView so the dialog and its window exist; throws if there is no
        // dialog. The tutorial opens and closes without window animations.
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogNoAnimation
        return view
    }

    /**
     * @suppress
     */
    override fun createContentView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.dialog_face_tutorial, null).apply {
            stackedView = findViewById(R.id.stacked_view)

            // Only the positive action is shown, so the button or a cancel are the only ways out.
            stackedView.negativeAction.visibility = View.GONE

            stackedView.positiveAction.apply {
                text = getString(R.string.lets_go)
                setOnClickListener {
                    // Goes through the overridden dismiss below, so pressing the button reports
                    // completion to the listener.
                    dismiss()
                }
            }
        }
    }

    /**
     * @suppress
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.visibility = View.GONE
    }

    /**
     * @suppress
     */
    override fun dismiss() {
        super.dismiss()
        // Every dismiss reports completion, not only the button press, and the listener runs after
        // the dialog is already dismissed.
        listener?.onComplete()
    }

    /**
     * @suppress
     */
    override fun cancel() {
        super.cancel()
        // Cancelling reports onCancel instead of onComplete.
        listener?.onCancel()
    }

    /**
     * A simple listener that can be notified when the tutorial is finished or canceled.
     */
    interface TutorialListener {
        /**
         * Called when the tutorial was completed.
         */
        fun onComplete()

        /**
         * Called when the tutorial was canceled.
         */
        fun onCancel()
    }
}
