/*
 * Small View and TextView helpers for visibility, a left-hand icon and input length.
 */
package com.obvavo.beam.extensions

import android.text.InputFilter
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isGone

fun View.setGone(gone: Boolean) {
    // true hides the view and frees its layout space; false makes it visible.
    isGone = gone
}

/**
 * Loaded through AppCompat so vector drawables work on every API level.
 */
fun TextView.setVectorDrawableLeft(@DrawableRes drawableRes: Int) {
    // Uses the drawable's intrinsic size as its bounds and clears the top, right and bottom
    // drawables.
    setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, drawableRes), null, null, null)
}

/**
 * Replaces any input filters with a single length limit.
 */
fun TextView.maxLength(length: Int) {
    // For example, after maxLength(3), typing "abcd" keeps "abc".
    filters = arrayOf(InputFilter.LengthFilter(length))
}
