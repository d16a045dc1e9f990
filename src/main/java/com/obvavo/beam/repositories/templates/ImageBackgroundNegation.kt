/*
 * Turns isEmpty into its opposite, so isImageBackgroundLayer reports whether an image background
 * exists.
 */
package com.obvavo.beam.repositories.templates

import io.reactivex.functions.Function

internal object ImageBackgroundNegation : Function<Boolean, Boolean> {
    override fun apply(it: Boolean) = !it
}
