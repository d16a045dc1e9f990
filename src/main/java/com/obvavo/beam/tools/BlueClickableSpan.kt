/*
 * Defines a clickable text span that forwards taps to a lambda and draws its text bold in the
 * app's ultramarine blue color, without the default underline.
 */
package com.obvavo.beam.tools

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.obvavo.beam.R

class BlueClickableSpan(val context: Context, val onClick: (View) -> Unit) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = context.getColor(R.color.ultraMarineBlue)
        ds.typeface = Typeface.DEFAULT_BOLD
        ds.isUnderlineText = false
    }
}
