package com.obvavo.beam.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.obvavo.beam.R

/**
 * A row of dots, one per step, with the selected one highlighted. Tapping a dot passes its index
 * to selectButtonListener.
 */
open class StepIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var selectButtonListener: ((Int) -> Unit)? = null

    var selectedItem = 0
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun updateItemCount(count: Int) {
        removeAllViews()
        val size = (DOT_SIZE_DP * resources.displayMetrics.density).toInt()
        repeat(count) { index ->
            val dot = View(context).apply {
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
                setOnClickListener { selectButtonListener?.invoke(index) }
            }
            addView(dot, LayoutParams(size, size).apply { setMargins(size / 2, size / 2, size / 2, size / 2) })
        }
        selectElement(selectedItem)
    }

    fun selectElement(index: Int) {
        selectedItem = index
        for (i in 0 until childCount) {
            val color = ContextCompat.getColor(context, if (i == index) R.color.colorPrimary else R.color.platinum)
            (getChildAt(i).background as GradientDrawable).setColor(color)
        }
    }

    private companion object {
        const val DOT_SIZE_DP = 8
    }
}
