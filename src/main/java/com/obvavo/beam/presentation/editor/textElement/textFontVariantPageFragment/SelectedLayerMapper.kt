/*
 * Maps each emitted animation state to its selected layer; the font variant presenter passes it to
 * map before filtering for text layers.
 */
package com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment

import com.obvavo.beam.models.local.AnimationState
import com.obvavo.bodymovin.models.layers.Layer
import io.reactivex.functions.Function

internal object SelectedLayerMapper : Function<AnimationState, Layer> {
    @Throws(Exception::class)
    override fun apply(state: AnimationState): Layer {
        return extractSelectedLayer(state)
    }

}

private fun extractSelectedLayer(it: AnimationState): Layer {
    return it.selectedLayer
}
