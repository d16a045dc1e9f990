package com.obvavo.beam.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.github.belralin.richedittext.RichEditText

/**
 * Frames the editor declared inside it in the layout; the description is a RichEditText's HTML,
 * or a plain EditText's text.
 */
class DescriptionView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val input get() = getChildAt(0) as EditText

    var description: String
        get() = (input as? RichEditText)?.getHtml(false) ?: input.text.toString()
        set(value) = (input as? RichEditText)?.setHtml(value) ?: input.setText(value)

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
