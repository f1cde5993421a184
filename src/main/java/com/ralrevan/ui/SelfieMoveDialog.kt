/*
 * Shows a result dialog for the scan and selfie steps. Arguments decide whether fail icons appear,
 * whether the move section is hidden, and what title and text are shown. show stores two flags and
 * two strings in a Bundle, adds the dialog through a fragment transaction and returns the new
 * instance. onViewCreated reads the arguments back after the inherited setup runs, then fills the
 * inherited title and subtitle views and hides the negative action.
 */
package com.ralrevan.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.ralrevan.common.ui.ElementDialog
import com.ralrevan.ui.face.R

import kotlin.jvm.JvmStatic

class SelfieMoveDialog : ElementDialog() {

    companion object {

        private const val EXTRA_HAS_FAILED = "com.ralrevan.EXTRA_HAS_FAILED"
        private const val EXTRA_JUST_SELFIE = "com.ralrevan.EXTRA_JUST_SELFIE"
        private const val EXTRA_TEXT = "com.ralrevan.EXTRA_TEXT"
        private const val EXTRA_TITLE = "com.ralrevan.EXTRA_TITLE"

        @JvmStatic
        fun show(
            context: FragmentActivity,
            title: String,
            text: String,
            justSelfie: Boolean = false,
            hasFailed: Boolean = false
        ): SelfieMoveDialog {
            val dialog = SelfieMoveDialog()
            val args = Bundle()
            args.putBoolean(EXTRA_HAS_FAILED, hasFailed)
            args.putBoolean(EXTRA_JUST_SELFIE, justSelfie)
            args.putString(EXTRA_TITLE, title)
            args.putString(EXTRA_TEXT, text)
            dialog.arguments = args
            // commitAllowingStateLoss still commits after the activity has saved its state, but
            // the added dialog may then be lost if that state is restored.
            context.supportFragmentManager.beginTransaction().add(dialog, "logged_in").commitAllowingStateLoss()
            return dialog
        }
    }

    override fun createContentView(inflater: LayoutInflater): View =
        inflater.inflate(R.layout.dialog_selfie_move, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the flag is missing, getBoolean returns false and the layout's own icons stay. When
        // it is true, both the scan and the selfie icons switch to the fail drawable.
        if (arguments!!.getBoolean(EXTRA_HAS_FAILED, false)) {
            val scanCheckIcon: ImageView = view.findViewById(R.id.check_scan)
            scanCheckIcon.setImageResource(R.drawable.ic_fail)

            val selfieCheckIcon: ImageView = view.findViewById(R.id.check_selfie)
            selfieCheckIcon.setImageResource(R.drawable.ic_fail)
        }

        if (arguments!!.getBoolean(EXTRA_JUST_SELFIE, false)) {
            // GONE removes the move section from the layout as well as hiding it.
            view.findViewById<View>(R.id.move_container).visibility = View.GONE
        }

        title.text = arguments!!.getString(EXTRA_TITLE)
        subtitle.text = arguments!!.getString(EXTRA_TEXT)

        // The negative action is hidden on every show, so only the other action remains.
        negativeAction.visibility = View.GONE
    }
}
