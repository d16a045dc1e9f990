/*
 * Tells whether the background layer is a product layer, via the isProduct extension.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.extensions.isProduct
import com.obvavo.bodymovin.models.layers.Layer
import io.reactivex.functions.Function

internal object ProductLayerCheck : Function<Layer, Boolean> {
    override fun apply(it: Layer) = it.isProduct()
}
