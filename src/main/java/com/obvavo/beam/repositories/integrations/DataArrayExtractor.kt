/*
 * Pulls the "data" array out of a Graph API response; getJSONArray throws JSONException when the
 * key is absent.
 */
package com.obvavo.beam.repositories.integrations

import io.reactivex.functions.Function
import org.json.JSONArray
import org.json.JSONObject

internal object DataArrayExtractor : Function<JSONObject, JSONArray> {
    override fun apply(json: JSONObject) = json.getJSONArray("data")!!
}
