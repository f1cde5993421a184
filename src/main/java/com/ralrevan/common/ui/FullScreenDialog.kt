package com.ralrevan.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.ralrevan.ui.face.R

/**
 * A dialog that fills the screen: a toolbar above the body that a subclass builds in
 * [createContentView].
 */
abstract class FullScreenDialog : DialogFragment(), DialogInterface {

    lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must run before DialogFragment sets the returned view as the dialog's content.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        val mainView = inflater.inflate(R.layout.dialog_full_screen, container, false)
        toolbar = mainView.findViewById(R.id.toolbar)
        mainView.findViewById<ViewGroup>(R.id.content).addView(createContentView(inflater))
        return mainView
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Back press cancels the dialog window; it reaches subclasses through [cancel].
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancel()
    }

    /**
     * Cancels the dialog window, which closes the fragment without going through [dismiss].
     */
    override fun cancel() {
        dialog?.cancel()
    }

    abstract fun createContentView(inflater: LayoutInflater): View
}
