package com.ralrevan.common.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralrevan.ui.face.R
import kotlin.jvm.JvmStatic

/**
 * This class shows the consent screen in a web dialog.
 */
class ConsentDialog : WebDialog(), DialogInterface {

    /**
     * Reads the host activity on every access and throws if the dialog is detached. It returns
     * null while the activity is finishing, so no callback reaches a closing host.
     */
    private val listener: ConsentListener?
        get() = if (!activity!!.isFinishing) activity as ConsentListener else null

    /** Set by the buttons, which report the answer themselves. */
    private var answered = false

    interface ConsentListener {
        fun onConsentGiven()
        fun onConsentRefused()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Rejecting other hosts here keeps the unchecked cast in listener from failing later.
        if (activity !is ConsentListener) {
            throw RuntimeException("Activity must implement ConsentListener.")
        }
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        positiveButton.visibility = View.VISIBLE
        positiveButton.isEnabled = !loadingFailed
    }

    override fun onStart() {
        super.onStart()
        if (loadingFailed) {
            positiveButton.isEnabled = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        negativeButton.text = getString(R.string.consent_refused)
        negativeButton.setOnClickListener {
            // notify the activity that consent is refused
            listener?.onConsentRefused()
            answered = true
            dismiss()
        }

        positiveButton.text = getString(R.string.consent_given)
        positiveButton.setOnClickListener {
            // notify the activity that consent is accepted
            listener?.onConsentGiven()
            answered = true
            dismiss()
        }

        // The accept button stays hidden until onPageLoaded, so consent cannot be given before the
        // page has loaded.
        positiveButton.visibility = View.GONE
    }

    /**
     * Both button handlers call dismiss(), so this also runs right after onConsentGiven or
     * onConsentRefused; only a dismissal without an answer is reported here. A dialog that is only
     * recreated with its activity has not been dismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // Any other dismissal of the dialog is reported as a refusal.
        if (!answered && !activity!!.isChangingConfigurations) listener?.onConsentRefused()
    }

    companion object {
        const val DEFAULT_CONSENT_URL = "https://dashboard.provider.example/consent-agreement-lite"

        /**
         * Shows the Consent dialog to the user
         *
         * @param context fragment activity
         * @param webviewUrl url of the consent page
         */
        @JvmStatic
        fun show(context: FragmentActivity, webviewUrl: String) {
            val manager = context.supportFragmentManager
            val dialog = ConsentDialog()
            // Values go in fragment arguments so they survive recreation of the dialog.
            val args = Bundle()
            args.putString(EXTRA_WEBVIEW_URL, webviewUrl)
            args.putString(EXTRA_DIALOG_TITLE, context.getString(R.string.consent_screen_title))
            dialog.arguments = args
            dialog.show(manager, "consent_dialog")
        }
    }
}
