/*
 * Turns one Graph groups array into integrations, keeping only groups whose id is absent from the
 * stored list. For example, three groups with the second already stored emit the first and the
 * third.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.json.JSONArray

internal object GroupIntegrationsFlatMapper :
        Function<Pair<JSONArray, List<SocialIntegration>>, ObservableSource<SocialIntegration>> {
    override fun apply(data: Pair<JSONArray, List<SocialIntegration>>) =
            Observable.range(0, data.first.length())
                    .map(IndexToGroupMapper(data))
                    .map(GroupToIntegrationMapper)
                    .filter(NotAddedPredicate(data))
}
