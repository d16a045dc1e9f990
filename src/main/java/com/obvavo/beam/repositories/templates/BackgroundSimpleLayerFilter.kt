/*
 * Matches a background outside slides: the name starts with "edit_bg" and has no "slide_"; a null
 * name throws.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.bodymovin.models.layers.Layer
import io.reactivex.functions.Predicate

internal object BackgroundSimpleLayerFilter : Predicate<Layer> {
    override fun test(it: Layer) = it.name!!.startsWith("edit_bg") && !it.name!!.contains("slide_")
}
