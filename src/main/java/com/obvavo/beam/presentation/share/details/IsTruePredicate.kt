/*
 * Predicate that returns its Boolean unchanged, so a filter keeps only true values.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Predicate

object IsTruePredicate : Predicate<Boolean> {
    override fun test(it: Boolean) = it
}
