/*
 * Gives getCurrentProductIndex the background layer's name; a null name throws.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.bodymovin.models.layers.Layer
import io.reactivex.functions.Function

internal object LayerNameFunction : Function<Layer, String> {
    override fun apply(it: Layer) = it.name!!
}
