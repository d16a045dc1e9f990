/*
 * Image view whose background is a circle drawable filled with color and optionally outlined when
 * stroke is set.
 */
package com.obvavo.beam.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.obvavo.beam.R

class ColorView(context: Context, attributeSet: AttributeSet) : AppCompatImageView(context, attributeSet) {

    var color: Int = 0
        set(value) {
            field = value
            // Before onFinishInflate the drawable is null, so the value is only stored.
            circleDrawable?.setColor(value)
        }

    var stroke: Boolean = false
        set(value) {
            // Width is the white_color_stroke dimension when on and 0 when off, and it is drawn in
            // platinum.
            val strokeWidth = if (value) resources.getDimensionPixelSize(R.dimen.white_color_stroke) else 0
            circleDrawable?.setStroke(strokeWidth, resources.getColor(R.color.platinum, context.theme))
            field = value
        }

    private var circleDrawable: GradientDrawable? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // mutate gives this view its own drawable state, so color changes do not reach other users
        // of the same resource.
        circleDrawable = context.getDrawable(R.drawable.color_circle)?.mutate() as GradientDrawable
        background = circleDrawable
    }
}
