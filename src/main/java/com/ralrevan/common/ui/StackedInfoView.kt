/*
 * Inflates stacked_info_view once in init, keeps references to its child views for callers to
 * fill, and adds the inflated tree as this layout's child.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.ralrevan.ui.face.R

/**
 * View inflated from stacked_info_view, exposing its content and action buttons.
 */
class StackedInfoView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    var upperContainer: ViewGroup
    var content: TextView
    var divider: View
    var positiveAction: Button
    var negativeAction: Button

    init {
        // The lookups below need the inflated tree, so they must follow this call.
        val view = createView()

        upperContainer = view.findViewById(R.id.upper_container)
        content = view.findViewById(R.id.content)
        divider = view.findViewById(R.id.divider)
        positiveAction = view.findViewById(R.id.positive_action)
        negativeAction = view.findViewById(R.id.negative_action)

        addView(view)
    }

    /**
     * Each call inflates a new tree.
     */
    fun createView(): View = LayoutInflater.from(context).inflate(R.layout.stacked_info_view, null)
}
