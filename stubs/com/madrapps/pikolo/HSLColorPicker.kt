// Stand-in for pikolo (not served): a hue ring around a swatch of the colour; touching the ring picks its hue.
package com.madrapps.pikolo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils
import com.madrapps.pikolo.listeners.OnColorSelectionListener
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class HSLColorPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val hsl = floatArrayOf(0f, 1f, 0.5f)
    private var listener: OnColorSelectionListener? = null
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColor(color: Int) {
        ColorUtils.colorToHSL(color, hsl)
        invalidate()
    }

    fun setColorSelectionListener(listener: OnColorSelectionListener) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val hues = IntArray(7) { ColorUtils.HSLToColor(floatArrayOf(it * 60f, 1f, 0.5f)) }
        ring.shader = SweepGradient(w / 2f, h / 2f, hues, null)
        ring.strokeWidth = min(w, h) / 8f
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(cx, cy) - ring.strokeWidth / 2
        canvas.drawCircle(cx, cy, radius, ring)
        fill.color = ColorUtils.HSLToColor(hsl)
        canvas.drawCircle(cx, cy, radius - ring.strokeWidth, fill)
        val angle = Math.toRadians(hsl[0].toDouble())
        fill.color = ColorUtils.HSLToColor(floatArrayOf(hsl[0], 1f, 0.5f))
        canvas.drawCircle(cx + radius * cos(angle).toFloat(), cy + radius * sin(angle).toFloat(), ring.strokeWidth * 0.7f, fill)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_MOVE) return true
        // Only the hue follows the touch, from its angle round the centre anywhere in the view.
        // Pikolo's picker also has saturation and lightness rings.
        hsl[0] = ((Math.toDegrees(atan2(event.y - height / 2.0, event.x - width / 2.0)) + 360) % 360).toFloat()
        if (hsl[1] == 0f) hsl[1] = 1f
        if (hsl[2] == 0f || hsl[2] == 1f) hsl[2] = 0.5f
        invalidate()
        listener?.onColorSelected(ColorUtils.HSLToColor(hsl))
        return true
    }
}
