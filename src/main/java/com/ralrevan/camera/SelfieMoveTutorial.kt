/*
 * Fills the shared tutorial dialog with a selfie icon and a move icon plus the selfie-and-move
 * message, after the base class has built the view. The class is open, so other tutorials can
 * extend it.
 */
package com.ralrevan.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.ralrevan.common.ui.IconTextView
import com.ralrevan.ui.face.R

open class SelfieMoveTutorial : FancyTutorialDialog() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = stackedView.upperContainer
        val contentView = LayoutInflater.from(getActivity()!!).inflate(R.layout.content_selfie_move, null)
        contentView.findViewById<IconTextView>(R.id.selfie_icon).playAnimationDelayed(R.raw.ic_selfie, 0)
        // The 800 ms delay starts the move animation after the selfie one, which starts at once.
        contentView.findViewById<IconTextView>(R.id.move_icon).playAnimationDelayed(R.raw.ic_move, 800)
        container.addView(contentView)
        stackedView.content.text = getString(R.string.selfie_move_message)
    }
}
