/*
 * Passes only success and error states, so shareOrWait skips idle and in-progress emissions.
 */
package com.obvavo.beam.models.local

import io.reactivex.functions.Predicate

internal object SettledShareStatePredicate : Predicate<ExternalShareState> {
    override fun test(it: ExternalShareState): Boolean {
        return it is ExternalSuccessShareState || it is ExternalErrorShareState
    }
}
