/*
 * Maps each guidance message to a drawable and a string resource, which IconDialog turns into an
 * icon and a title. CENTER and KEEP_CENTERED share one drawable and differ only in text. id and
 * title are var on shared enum constants, so assigning either changes it for every user of that
 * constant.
 */
package com.ralrevan.common.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralrevan.ui.face.R

/**
 * This encapsulates information about the icons and texts that are shown to guide users.
 */
enum class MessageIcons(@DrawableRes var id: Int, @StringRes internal var title: Int) {

    CENTER(R.drawable.ic_msg_center, R.string.center_face),
    KEEP_CENTERED(R.drawable.ic_msg_center, R.string.keep_centered),
    WATCH_CIRCLES(R.drawable.ic_msg_circles, R.string.watch_circles),
    LOW_LIGHT(R.drawable.ic_msg_low_light, R.string.low_light),
    CLOSER(R.drawable.ic_msg_closer, R.string.move_closer),
    EYES(R.drawable.ic_msg_eyes, R.string.eyes_only),
    FURTHER(R.drawable.ic_msg_further, R.string.move_back),
    GLARE(R.drawable.ic_msg_glare, R.string.too_much_glare),
    STEADY(R.drawable.ic_msg_steady, R.string.keep_steady),
    TILT_LEFT(R.drawable.ic_msg_tilt_left, R.string.tilt_left),
    TILT_RIGHT(R.drawable.ic_msg_tilt_right, R.string.tilt_right),
    TILT_FORWARD(R.drawable.ic_msg_tilt_forward, R.string.tilt_forward),
    TILT_BACK(R.drawable.ic_msg_tilt_back, R.string.tilt_back);

    fun getIcon(context: Context): Drawable? {
        return context.getDrawable(id)
    }

    /**
     * Resolves the title through context's resources.
     */
    fun getTitle(context: Context): String {
        return context.getString(title)
    }

    /**
     * Returns the raw string resource id, for callers that resolve the text themselves.
     */
    fun getTitle(): Int {
        return title
    }

}
