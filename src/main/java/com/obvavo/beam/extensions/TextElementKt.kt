/*
 * Adjusts a text element's font size and line breaks against a passed string; all shrinking goes
 * through changeSize, which keeps line height proportional to font size.
 */
package com.obvavo.beam.extensions

import com.obvavo.beam.models.fonts.FontSizeRange
import com.obvavo.bodymovin.models.layers.text.TextElement
import kotlin.math.max

fun TextElement.resizeFont(oldText: String) {
    // Current length divided by passed length: 10 and 20 chars give 0.5, which halves size,
    // floored at AUTO_MIN; an empty argument gives Infinity or NaN, so nothing changes.
    val scaleRatio = (text!!.length.toFloat()) / oldText.length.toFloat()
    if (scaleRatio < 1) {
        changeSize(max(size!! * scaleRatio, FontSizeRange.AUTO_MIN))
    }
}

fun TextElement.rearrangeLineBreaks(oldText: String) {
    val splitOldTextByCarriageReturnAndSpace = oldText.split("\r", " ")
    val splitOldTextByCarriageReturn = oldText.split("\r")
    val splitNewTextByCarriageReturn = text!!.split("\r")


    // Target row width is the old words joined by spaces, divided by the current line count: "aa
    // bb cc dd" over two lines gives 5, and the rows become " aa bb" and " cc dd".
    val maxOldLineSize = splitOldTextByCarriageReturnAndSpace.joinToString(" ").length / splitNewTextByCarriageReturn.size
    if (splitOldTextByCarriageReturn.size != splitNewTextByCarriageReturn.size) {
        val justifiedOldText = mutableListOf<String>()
        var row = ""
        splitOldTextByCarriageReturnAndSpace.forEachIndexed { index, word ->
            row += " $word"
            if (row.length > maxOldLineSize || splitOldTextByCarriageReturnAndSpace.lastIndex == index) {
                justifiedOldText.add(row)
                row = ""
            }
        }
        if (justifiedOldText.size == 1 && splitNewTextByCarriageReturn.size > 1) {
            // shrink the font when the shortest current line is shorter than the shortest re-wrapped line
            val scaleRatio = (splitNewTextByCarriageReturn.sortedBy { it.length }.first().length.toFloat()) / (justifiedOldText.sortedBy { it.length }.first().length.toFloat())
            if (scaleRatio < 1) {
                changeSize(max(size!! * scaleRatio, FontSizeRange.AUTO_MIN))
            }
        }
        text = justifiedOldText.joinToString("\r")
    } else {
        text = oldText
    }
}

fun TextElement.changeSize(newFontSize: Double) {
    lineHeight?.let {
        // This needs the old size, so it must run before the assignment: size 40, lineHeight 48
        // and new size 20 give 24.
        lineHeight = newFontSize / size!! * it
    }
    size = newFontSize
}
