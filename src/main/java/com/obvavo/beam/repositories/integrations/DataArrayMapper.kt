/*
 * Pulls the "data" array out of a response object, and a missing key throws JSONException.
 */
package com.obvavo.beam.repositories.integrations

import io.reactivex.functions.Function

import org.json.JSONArray
import org.json.JSONObject

internal object DataArrayMapper : Function<JSONObject, JSONArray> {
    override fun apply(json: JSONObject) = json.getJSONArray("data")
}
