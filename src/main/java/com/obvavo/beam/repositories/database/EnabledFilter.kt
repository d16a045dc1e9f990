/*
 * Passes only integrations whose enabled flag is true when it is used in an RxJava filter step.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.functions.Predicate

internal object EnabledFilter : Predicate<SocialIntegration> {
    override fun test(it: SocialIntegration): Boolean {
        return it.enabled
    }
}
