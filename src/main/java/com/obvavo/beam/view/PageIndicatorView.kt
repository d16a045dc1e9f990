package com.obvavo.beam.view

import android.content.Context
import android.util.AttributeSet

/**
 * Dots showing which page of a carousel is in view.
 */
class PageIndicatorView(context: Context, attrs: AttributeSet?) : StepIndicator(context, attrs) {

    fun setCount(count: Int) = updateItemCount(count)

    fun setSelection(position: Int) = selectElement(position)
}
