/*
 * Maps a response to true when its "data" array has at least one entry, and to false when it is
 * empty.
 */
package com.obvavo.beam.repositories.integrations

import io.reactivex.functions.Function

import org.json.JSONObject

internal object HasGroupsMapper : Function<JSONObject, Boolean> {
    override fun apply(json: JSONObject): Boolean {
        return json.getJSONArray("data").length() > 0
    }
}
