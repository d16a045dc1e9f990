/*
 * Unwraps a settled share state: a success yields its ShareItem, and an error rethrows its
 * throwable into the Single.
 */
package com.obvavo.beam.models.local

import com.obvavo.beam.models.database.ShareItem

import io.reactivex.functions.Function

internal object ShareItemExtractor : Function<ExternalShareState, ShareItem> {
    override fun apply(it: ExternalShareState): ShareItem {
        if (it !is ExternalSuccessShareState) {
            // Any other state fails this cast.
            throw (it as ExternalErrorShareState).throwable
        }
        return it.item
    }
}
