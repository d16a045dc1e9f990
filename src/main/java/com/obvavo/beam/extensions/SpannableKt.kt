package com.obvavo.beam.extensions

import android.text.Spannable

/**
 * Spans only the first occurrence of text; span() is invoked at most once per call.
 */
fun Spannable.setSpanOnText(text: String, span: () -> Any) {
    val startIndex = indexOf(text)
    if (startIndex < 0) return
    val endIndex = startIndex + text.length
    setSpan(span(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}
