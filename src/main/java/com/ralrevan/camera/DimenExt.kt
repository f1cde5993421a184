package com.ralrevan.camera

import android.content.Context
import android.util.TypedValue

/**
 * Converts this many dp into pixels for the given context's display.
 */
internal fun Number.toDp(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)
