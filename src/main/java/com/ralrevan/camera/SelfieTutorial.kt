/*
 * Same pattern as SelfieMoveTutorial, but with only the selfie icon, whose animation starts
 * without delay, and the selfie message. Its content is inflated with no parent and then added to
 * the dialog's upper container.
 */
package com.ralrevan.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.ralrevan.common.ui.IconTextView
import com.ralrevan.ui.face.R

class SelfieTutorial : FancyTutorialDialog() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = stackedView.upperContainer
        val contentView = LayoutInflater.from(getActivity()!!).inflate(R.layout.content_selfie, null)

        contentView.findViewById<IconTextView>(R.id.selfie_icon).playAnimationDelayed(R.raw.ic_selfie, 0)
        container.addView(contentView)
        stackedView.content.text = getString(R.string.selfie_message)
    }
}
