/*
 * Shows a full-screen dialog that loads a web page in a WebView under a toolbar title. The
 * companion show method puts the URL and title into the argument bundle and shows the dialog
 * through the activity's fragment manager. createContentView then reads the URL and starts the
 * load, and onViewCreated reads the title. A WebViewClient updates loadingFailed during each load
 * and calls onPageLoaded when a page finishes, which hides the progress bar. The OK button, the
 * toolbar navigation and cancel all dismiss the dialog.
 */
package com.ralrevan.common.ui

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar

import androidx.fragment.app.FragmentActivity

import com.ralrevan.ui.face.R

open class WebDialog : FullScreenDialog(), DialogInterface {

    companion object {

        const val EXTRA_WEBVIEW_URL = "com.ralrevan.EXTRA_WEBVIEW_URL"
        const val EXTRA_DIALOG_TITLE = "com.ralrevan.EXTRA_DIALOG_TITLE"

        /**
         * The values go into a Bundle, not constructor parameters, so the fragment framework can
         * restore them if it recreates the dialog.
         */
        fun show(context: FragmentActivity, webviewUrl: String, title: String) {
            val manager = context.supportFragmentManager
            val dialog = WebDialog()
            val args = Bundle()
            args.putString(EXTRA_WEBVIEW_URL, webviewUrl)
            args.putString(EXTRA_DIALOG_TITLE, title)
            dialog.arguments = args
            dialog.show(manager, "web_dialog")
        }
    }

    /**
     * These lateinit fields are set only in createContentView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var positiveButton: Button
    lateinit var negativeButton: Button
    lateinit var progress: ProgressBar

    /**
     * Starts true, so the page counts as failed until it starts loading.
     */
    var loadingFailed = true

    override fun createContentView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.web_dialog, null)

        progress = view.findViewById(R.id.progress)
        val webView: WebView = view.findViewById(R.id.webview)
        // arguments!! throws if the dialog was created without the bundle that show attaches.
        webView.loadUrl(arguments!!.getString(EXTRA_WEBVIEW_URL))
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Any error the WebView reports, including one for a subresource rather than the
                // page itself, marks the load as failed.
                loadingFailed = true
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                // An HTTP error status also counts as failure, even though the WebView still
                // receives a response.
                loadingFailed = true
            }

            // Each load starts unfailed; an error in it sets the flag again.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loadingFailed = false
            }

            // Hands over to onPageLoaded, which subclasses can override.
            override fun onPageFinished(view: WebView, url: String) {
                onPageLoaded()
            }
        }

        negativeButton = view.findViewById(R.id.negative_action)

        positiveButton = view.findViewById(R.id.positive_action)
        // Only the positive button gets a label and a click listener here; the negative button
        // keeps its layout defaults.
        positiveButton.text = getString(R.string.button_ok)
        positiveButton.setOnClickListener { dismiss() }

        return view
    }

    /**
     * Open hook; an override that skips super leaves the progress bar showing.
     */
    open fun onPageLoaded() {
        progress.visibility = View.GONE
    }

    /**
     * DialogInterface.cancel behaves the same as the OK button and dismisses the dialog.
     */
    override fun cancel() {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title comes from the bundle that show writes; if the key is missing, the title is
        // null.
        toolbar.title = arguments!!.getString(EXTRA_DIALOG_TITLE)

        toolbar.setNavigationOnClickListener { dismiss() }
    }
}
