/*
 * Shows a short-lived dialog with one icon and a title, which closes itself after a delay. show
 * packs the icon, title and delay into the fragment arguments and adds the fragment. onViewCreated
 * reads them back, fills an IconTextView and schedules the dismissal. onDismiss then forwards to
 * an optional callback that the caller can set on the returned instance.
 */
package com.ralrevan.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ralrevan.ui.face.R

class IconDialog : DialogFragment(), DialogInterface {

    companion object {
        private const val EXTRA_RES_ID = "com.ralrevan.EXTRA_ICON_RES_ID"
        private const val EXTRA_TITLE = "com.ralrevan.EXTRA_TITLE"
        private const val EXTRA_DELAY_MS = "com.ralrevan.EXTRA_DELAY_MS"

        /** default delay before closing the dialog */
        const val DELAY_MS: Long = 1500;

        /**
         * Shows the given icon and title on a dialog. The dialog will automatically be dismissed
         * after [delay] milliseconds
         */
        fun show(context: FragmentActivity, @DrawableRes iconResId: Int, title: String, delay: Long = DELAY_MS) : IconDialog {
            val fragmentManager = context.supportFragmentManager
            val dialog = IconDialog()
            val args = Bundle()
            args.putInt(EXTRA_RES_ID, iconResId)
            args.putString(EXTRA_TITLE, title)
            args.putLong(EXTRA_DELAY_MS, delay)
            dialog.arguments = args
            // commitAllowingStateLoss adds the dialog even after the activity has saved its state,
            // where a plain commit would throw.
            fragmentManager.beginTransaction().add(dialog, "IconDialog").commitAllowingStateLoss()

            return dialog
        }

        /**
         * Shows the given [icon] on a dialog. The dialog will automatically be dismissed
         * after [DELAY_MS] milliseconds
         */
        @JvmStatic
        fun show(context: FragmentActivity, icon: MessageIcons) : IconDialog{
            // Uses the icon's drawable and its title resolved against context, with the default
            // delay.
            return show(context, icon.id, icon.getTitle(context))
        }
    }

    var onDismissListener: ((DialogInterface) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_icon, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val extras = arguments!!
        val iconId = extras.getInt(EXTRA_RES_ID)
        val title = extras.getString(EXTRA_TITLE)
        val iconView: IconTextView = view.findViewById(R.id.icon_view)
        iconView.icon.setImageResource(iconId)
        iconView.title.text = title

        val delay = extras.getLong(EXTRA_DELAY_MS, DELAY_MS)
        // The Handler posts to the calling thread's looper. dismissAllowingStateLoss avoids the
        // exception a plain dismiss raises if state is already saved when the delay ends.
        Handler().postDelayed({
            dismissAllowingStateLoss()
        }, delay)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismissal handling.
        onDismissListener?.invoke(dialog)
    }

    override fun cancel() {
        dismiss()
    }
}
