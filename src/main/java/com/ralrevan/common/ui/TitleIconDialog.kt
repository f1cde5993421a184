/*
 * Shows a dialog whose content is a Lottie animation loaded from a raw resource, with a title and
 * a single button. show stores the arguments, applies cancelability, adds the fragment in a
 * transaction, and returns the instance. onViewCreated fills the title and button, hides the
 * subtitle and negative button, and then starts the animation. lottie is created in
 * createContentView, which must run before playAnimationDelayed.
 */
package com.ralrevan.common.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView

class TitleIconDialog : ElementDialog() {

    companion object {
        private const val EXTRA_DIALOG_TITLE = "com.ralrevan.EXTRA_DIALOG_TITLE"
        private const val EXTRA_ICON = "com.ralrevan.EXTRA_ICON"
        private const val EXTRA_BUTTON_TEXT = "com.ralrevan.EXTRA_BUTTON_TEXT"

        @JvmStatic
        fun show(context: FragmentActivity, rawRes: Int, title: String, buttonText: String, tag: String, closeOnBack: Boolean = true): TitleIconDialog {
            return TitleIconDialog().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_ICON, rawRes)
                    putString(EXTRA_DIALOG_TITLE, title)
                    putString(EXTRA_BUTTON_TEXT, buttonText)
                }

                // When false, back presses and outside touches do not dismiss the dialog.
                isCancelable = closeOnBack

                // commitAllowingStateLoss lets this run even after the activity saved its state,
                // at the cost that the addition may be lost on restore.
                context.supportFragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Assigned only in createContentView; reading it earlier throws.
     */
    lateinit var lottie: LottieAnimationView

    override fun createContentView(inflater: LayoutInflater): View? {
        lottie = LottieAnimationView(context)
        return lottie
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertions throw if the dialog was not created through show.
        val title = arguments!!.getString(EXTRA_DIALOG_TITLE)
        val buttonText = arguments!!.getString(EXTRA_BUTTON_TEXT)

        this.title.text = title
        positiveAction.text = buttonText
        subtitle.visibility = View.GONE
        negativeAction.visibility = View.GONE

        playAnimationDelayed()
    }

    fun playAnimationDelayed(delay: Long = 500) {
        lottie.apply {
            setAnimation(arguments!!.getInt(EXTRA_ICON))
            val vto = viewTreeObserver
            vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The delay counts from the first pre-draw, once the view is laid out; the
                    // default is 500 ms.
                    Handler().postDelayed({ playAnimation() }, delay)

                    // The captured observer can die once merged into the window's observer, so
                    // removal then goes through the current one.
                    if (vto.isAlive) {
                        vto.removeOnPreDrawListener(this)
                    } else {
                        getViewTreeObserver().removeOnPreDrawListener(this)
                    }

                    // Returning true lets this frame draw.
                    return true
                }
            })
        }
    }
}
