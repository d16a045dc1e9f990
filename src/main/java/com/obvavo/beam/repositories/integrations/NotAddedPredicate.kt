/*
 * Passes an integration only if no stored integration shares its id, so with an empty stored list
 * every item passes.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration

import io.reactivex.functions.Predicate

import org.json.JSONArray

internal class NotAddedPredicate(private val data: Pair<JSONArray, List<SocialIntegration>>) :
        Predicate<SocialIntegration> {
    override fun test(item: SocialIntegration) = data.second.none { it.id == item.id }
}
