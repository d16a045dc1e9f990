/*
 * Negates each Boolean, so a filter using it keeps only false values.
 */
package com.obvavo.beam.presentation.editor

import io.reactivex.functions.Predicate

internal class InvertBooleanPredicate : Predicate<Boolean> {

    override fun test(flag: Boolean): Boolean = flag.not()

    companion object {
        val instance = InvertBooleanPredicate()
    }

}
