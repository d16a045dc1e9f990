/*
 * Reaches a text layer's first TextElement and replaces its text, running the resize steps first
 * so they compare against the previous text.
 */
package com.obvavo.beam.extensions

import com.obvavo.bodymovin.models.layers.TextLayer
import com.obvavo.bodymovin.models.layers.text.TextElement

fun TextLayer.text(): TextElement {
    return textData!!.document!!.k!![0]!!.textElement!!
}

fun TextLayer.changeText(text: String, resize: Boolean = true) {
    if (resize) {
        text().resizeFont(text)
        text().rearrangeLineBreaks(text)
    }
    text().text = text
}
