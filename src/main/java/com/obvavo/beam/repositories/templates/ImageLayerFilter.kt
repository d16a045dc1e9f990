/*
 * Keeps only ImageLayer instances, which imageBackgroundLayer then casts to ImageLayer.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.Layer
import io.reactivex.functions.Predicate

internal object ImageLayerFilter : Predicate<Layer> {
    override fun test(it: Layer) = it is ImageLayer
}
