/*
 * Accepts only text layers from a stream of layers, so a following cast to TextLayer always
 * succeeds and other layer kinds are silently skipped.
 */
package com.obvavo.beam.presentation.editor.textElement.textSizePage

import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.TextLayer
import io.reactivex.functions.Predicate

internal class TextLayerFilter : Predicate<Layer> {

    companion object {
        val instance = TextLayerFilter()
    }

    override fun test(t: Layer): Boolean = isTextLayer(t)

    private fun isTextLayer(layer: Layer): Boolean = layer is TextLayer
}
