/*
 * Expands one pair of pages and stored integrations into a stream of new page integrations. Each
 * index becomes a page object, and each page fetches its picture. Stored pages are then dropped,
 * and flatMap may emit the results out of index order.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.json.JSONArray

internal object PagesToAddMapper : Function<Pair<JSONArray, List<SocialIntegration>>, ObservableSource<SocialIntegration>> {
    override fun apply(data: Pair<JSONArray, List<SocialIntegration>>) =
            Observable.range(0, data.first.length())
                    .map(IndexToPage(data))
                    .flatMap(PictureFetcher)
                    .filter(NotYetAddedFilter(data))!!
}
