/*
 * Marks the current swatch by scaling its view to 1.2 on both axes when the flag is true, and
 * resets it to 1 otherwise, so a reused view does not keep an old enlargement.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

import com.obvavo.beam.view.ColorView

import io.reactivex.functions.Consumer

internal class CurrentColorConsumer(private val colorView: ColorView) : Consumer<Boolean> {

    override fun accept(isCurrentColor: Boolean) {
        applyScale(isCurrentColor)
    }

    private fun applyScale(isCurrentColor: Boolean) {
        if (isCurrentColor) {
            colorView.scaleX = 1.2f
            colorView.scaleY = 1.2f
        } else {
            colorView.scaleX = 1f
            colorView.scaleY = 1f
        }
    }
}
