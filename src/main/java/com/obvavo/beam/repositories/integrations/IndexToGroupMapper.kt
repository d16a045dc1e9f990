/*
 * Maps an index to the object at that position in the pair's array, and a non-object element
 * throws JSONException.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration

import io.reactivex.functions.Function

import org.json.JSONArray
import org.json.JSONObject

internal class IndexToGroupMapper(private val data: Pair<JSONArray, List<SocialIntegration>>) :
        Function<Int, JSONObject> {
    override fun apply(index: Int) = data.first.getJSONObject(index)
}
