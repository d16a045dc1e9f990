/*
 * Reports whether any null layer's name starts with "slide_"; underscores survive name cleanup, so
 * "slide_1!" becomes "slide_1" and still counts.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.NullLayer
import io.reactivex.functions.Function

internal object HasSlideLayerFunction : Function<Animation, Boolean> {
    override fun apply(animation: Animation): Boolean =
        animation.layers
            .filterIsInstance<NullLayer>()
            .any { it.name!!.startsWith("slide_") }
}
