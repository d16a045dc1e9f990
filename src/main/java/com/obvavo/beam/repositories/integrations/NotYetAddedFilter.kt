/*
 * Keeps a page integration only when no stored integration has the same id; ids compare with ==,
 * so two null ids count as a match.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.functions.Predicate
import org.json.JSONArray

internal class NotYetAddedFilter(
        private val data: Pair<JSONArray, List<SocialIntegration>>
) : Predicate<SocialIntegration> {
    override fun test(item: SocialIntegration) =
            !data.second.any { alreadyAdded -> alreadyAdded.id == item.id }
}
