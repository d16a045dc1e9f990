package com.obvavo.beam.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.github.belralin.richedittext.RichEditText

/**
 * Frames the RichEditText declared inside it in the layout; the description is its HTML.
 */
class DescriptionView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val input get() = getChildAt(0) as RichEditText

    var description: String
        get() = input.getHtml(false)
        set(value) = input.setHtml(value)

    val textLengthLeft: Int
        get() = MAX_LENGTH - input.length()

    fun selectEnd() = input.setSelection(input.length())

    fun focusInput() {
        input.requestFocus()
        selectEnd()
    }

    companion object {
        const val MAX_LENGTH = 2200
    }
}
