/*
 * Shows a one-button alert built on ElementDialog. show packs the optional title, subtitle and
 * button text into the fragment arguments and shows the dialog under the given tag. onViewCreated
 * reads them back, hides the title or subtitle view when its text is null, falls back to
 * R.string.button_ok for the button, and hides the negative button. No custom content view is
 * supplied.
 */
package com.ralrevan.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralrevan.ui.face.R

class SimpleAlertDialog : ElementDialog() {

    companion object {
        /**
         * The key string differs from the constant's name, so write and read it only through the
         * constant.
         */
        const val EXTRA_TITLE = "com.ralrevan.EXTRA_TEXT"
        const val EXTRA_SUBTITLE = "com.ralrevan.EXTRA_SUBTITLE"
        const val EXTRA_BUTTON_TEXT = "com.ralrevan.EXTRA_BUTTON_TEXT"

        @JvmStatic
        fun show(activity: FragmentActivity, title: String? = null, subtitle: String? = null, buttonText: String? = null, tag: String) {
            SimpleAlertDialog().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_SUBTITLE, subtitle)
                    putString(EXTRA_BUTTON_TEXT, buttonText)
                }
            }.show(activity.supportFragmentManager, tag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the dialog was not created through show, arguments is null, so both texts are null
        // and both views are hidden.
        val text = arguments?.getString(EXTRA_TITLE)
        val subtitle = arguments?.getString(EXTRA_SUBTITLE)

        title.apply {
            visibility = if (text == null) View.GONE else View.VISIBLE
            setText(text)
        }

        this.subtitle.apply {
            visibility = if (subtitle == null) View.GONE else View.VISIBLE
            setText(subtitle)
        }

        positiveAction.text = arguments?.getString(EXTRA_BUTTON_TEXT) ?: getString(R.string.button_ok)
        negativeAction.visibility = View.GONE
    }

    override fun createContentView(inflater: LayoutInflater): View? {
        return null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
