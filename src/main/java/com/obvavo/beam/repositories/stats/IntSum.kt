/*
 * Reducer that adds two counts; Int addition wraps silently past Int.MAX_VALUE.
 */
package com.obvavo.beam.repositories.stats

import io.reactivex.functions.BiFunction

internal object IntSum : BiFunction<Int, Int, Int> {
    override fun apply(first: Int, second: Int): Int = first + second
}
