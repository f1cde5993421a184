/*
 * Base for dialog fragments built on one shared layout with a title, a subtitle, a body from
 * createContentView and two buttons. onCreateView inflates and wires the views, and onStart sizes
 * the window and hooks the back key. Every exit reports to the listener with the fragment's tag as
 * the dialog name, so one activity can tell several dialogs apart.
 */
package com.ralrevan.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralrevan.ui.face.R

abstract class ElementDialog : DialogFragment(), DialogInterface {

    /**
     * A listener set directly wins. Otherwise the host activity is used if it implements
     * DialogListener, and nothing is reported while that activity is finishing.
     */
    var listener: DialogListener? = null
        get() {
            var ln = field
            if (ln == null) {
                if (activity != null && activity!!.isFinishing) {
                    return null
                }
                ln = activity as? DialogListener
            }
            return ln
        }
    lateinit var contentContainer: ViewGroup

    lateinit var title: TextView
    lateinit var subtitle: TextView

    lateinit var positiveAction: Button
    lateinit var negativeAction: Button

    interface DialogListener {
        fun onPositiveAction(dialogName: String?)
        fun onNegativeAction(dialogName: String?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout has its own title view, so the window's title bar is turned off;
        // requestFeature must run before the dialog's content is set.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCanceledOnTouchOutside(false)

        val mainView = inflater.inflate(R.layout.dialog_element, container)

        // Set up the body of the dialog
        contentContainer = mainView.findViewById(R.id.content)
        // A null body leaves the content container empty.
        createContentView(inflater)?.let { contentContainer.addView(it) }

        title = mainView.findViewById(R.id.title)
        subtitle = mainView.findViewById(R.id.sub_title)

        positiveAction = mainView.findViewById(R.id.positive_action)
        negativeAction = mainView.findViewById(R.id.negative_action)

        // Each button closes the dialog first and then reports the tag.
        positiveAction.setOnClickListener {
            dismiss()
            listener?.onPositiveAction(tag)
        }
        negativeAction.setOnClickListener {
            dismiss()
            listener?.onNegativeAction(tag)
        }
        return mainView
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // back button click is the same 'cancel' as the 'negative action' button.
        dialog!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only key-up reports, so one press gives one callback; returning false leaves the
                // key to the dialog's default handling.
                if (event.action == KeyEvent.ACTION_UP) {
                    listener?.onNegativeAction(tag)
                }
            }
            false
        }
    }

    /**
     * Reports a negative answer before closing, as the negative button does.
     */
    override fun cancel() {
        listener?.onNegativeAction(tag)
        dismiss()
    }

    abstract fun createContentView(inflater: LayoutInflater): View?
}
