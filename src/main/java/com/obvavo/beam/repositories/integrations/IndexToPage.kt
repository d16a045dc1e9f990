/*
 * Maps an index from 0 up to the array length to the page object at that position in the pair's
 * JSON array; getJSONObject throws if the entry is not an object.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.functions.Function
import org.json.JSONArray
import org.json.JSONObject

internal class IndexToPage(
        private val data: Pair<JSONArray, List<SocialIntegration>>
) : Function<Int, JSONObject> {
    override fun apply(index: Int) = data.first.getJSONObject(index)
}
