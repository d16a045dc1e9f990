package com.obvavo.beam.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.obvavo.beam.R

/**
 * A flat bar filled to progress, from 0 to 1, of its width.
 */
class PlayProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        paint.color = ContextCompat.getColor(context, R.color.platinum)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = ContextCompat.getColor(context, if (isEnabled) R.color.colorPrimary else R.color.disabled)
        canvas.drawRect(0f, 0f, width * progress, height.toFloat(), paint)
    }
}
