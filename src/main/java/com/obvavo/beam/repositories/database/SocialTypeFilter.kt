/*
 * Keeps only integrations of the type given at construction. IntegrationsRepository uses it to
 * pick the entries it disconnects by type.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import io.reactivex.functions.Predicate

internal class SocialTypeFilter(private val type: SocialType) : Predicate<SocialIntegration> {

    override fun test(it: SocialIntegration): Boolean {
        return it.type == type
    }
}
