/*
 * Keeps only layers that are TextLayer instances; the presenter applies it after
 * SelectedLayerMapper so its following cast to TextLayer cannot fail.
 */
package com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment

import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.TextLayer
import io.reactivex.functions.Predicate

internal object TextLayerFilter : Predicate<Layer> {
    @Throws(Exception::class)
    override fun test(layer: Layer): Boolean = layer.isTextLayer()
}

private fun Layer.isTextLayer(): Boolean {
    return this is TextLayer;
}
