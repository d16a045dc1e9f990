/*
 * Cleans a parsed animation in place: drops its character data and strips each layer name down to
 * letters, digits and underscores.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.bodymovin.models.Animation
import io.reactivex.functions.Consumer

internal object NormalizeLayerNamesConsumer : Consumer<Animation> {
    override fun accept(animation: Animation) {
        animation.chars = null
        animation.layers.forEach {
            // "Slide 1!" becomes "Slide1", and ln gets the same value.
            it.name = nonAlphaNumericRegex.replace(it.name!!, "")
            it.ln = it.name
        }
    }
}
