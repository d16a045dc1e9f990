/*
 * Returns the given integration list unchanged as an Iterable, so an RxJava Single can flatten it
 * into separate items.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.functions.Function

internal object ActiveListFlattener : Function<List<SocialIntegration>, Iterable<SocialIntegration>> {
    override fun apply(it: List<SocialIntegration>): Iterable<SocialIntegration> {
        return it
    }
}
