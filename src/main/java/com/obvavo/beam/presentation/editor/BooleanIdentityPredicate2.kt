/*
 * Passes each Boolean through unchanged, so a filter using it keeps only true values.
 */
package com.obvavo.beam.presentation.editor

import io.reactivex.functions.Predicate

internal class BooleanIdentityPredicate2 : Predicate<Boolean> {

    override fun test(flag: Boolean): Boolean = flag

    companion object {
        val instance = BooleanIdentityPredicate2()
    }

}
