/*
 * A compound view that inflates a layout holding a title and a Lottie icon and fills them from XML
 * attributes. It can also start the icon's animation some time after the icon is first drawn. The
 * constructor finds both child views before reading the attributes, because the textSize setter
 * and the icon calls need them.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.ralrevan.ui.face.R

class IconTextView : FrameLayout {
    lateinit var title: TextView
    lateinit var icon: LottieAnimationView

    /**
     * The value is applied to the title as raw pixels, so 48f gives 48px text at any screen
     * density.
     */
    var textSize: Float = 0f
        set(value) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            field = value
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val root = createView()
        title = root.findViewById(R.id.title)
        icon = root.findViewById(R.id.icon)
        addView(root)
        context.theme.obtainStyledAttributes(attrs, R.styleable.IconTextView, 0, 0).apply {
            try {
                // -1 marks a missing iconRes, so the layout's icon stays. A textSize of 0 or less
                // likewise keeps the layout's size.
                val r = getResourceId(R.styleable.IconTextView_iconRes, -1)
                if (r != -1)
                    icon.setImageResource(r)

                title.text = getString(R.styleable.IconTextView_text)

                val s = getDimension(R.styleable.IconTextView_textSize, 0f)
                if (s > 0)
                    textSize = s
            } finally {
                recycle()
            }
        }

        if (foreground != null) {
            // if there's a foreground, render the icon in grayscale.
            icon.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        }
    }


    fun createView(): View {
        return LayoutInflater.from(context).inflate(R.layout.icon_and_text, null)
    }

    fun playAnimationDelayed(@RawRes resId: Int, delay: Long = 500) {
        val icon = icon
        icon.setAnimation(resId)
        val viewTreeObserver: ViewTreeObserver = icon.viewTreeObserver
        // Fires once, on the first pre-draw. It schedules playAnimation after delay ms (500 by
        // default) and removes itself, using the view's current observer if the captured one is
        // dead. Returning true lets the draw go ahead.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                Handler().postDelayed({ icon.playAnimation() }, delay)
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                } else {
                    icon.viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        })
    }
}
