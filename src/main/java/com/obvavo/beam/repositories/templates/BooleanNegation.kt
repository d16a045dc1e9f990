/*
 * Turns isEmpty into its opposite, so isBackgroundLayer reports whether a background exists.
 */
package com.obvavo.beam.repositories.templates

import io.reactivex.functions.Function

internal object BooleanNegation : Function<Boolean, Boolean> {
    override fun apply(it: Boolean) = !it

}
