package com.obvavo.bodymovin

import org.json.JSONArray
import org.json.JSONObject

// Models keep the JSON object they were read from; writing copies it and puts back only the modelled
// fields that differ from it, so keys the models do not know survive a round trip.

internal fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key)

internal fun JSONObject.num(key: String): Number? = opt(key) as? Number

internal fun JSONObject.objects(key: String): List<JSONObject>? =
    optJSONArray(key)?.let { array -> List(array.length()) { array.getJSONObject(it) } }

internal fun JSONObject.shallowCopy(): JSONObject = JSONObject().also { copy -> keys().forEach { copy.put(it, opt(it)) } }

/** Puts [value] (null removes the key) unless it equals [old], the value read from the original. */
internal fun JSONObject.update(key: String, value: Any?, old: Any?) {
    if (value != old) put(key, value)
}

internal fun <T> List<T>.toJsonArray(write: (T) -> Any?): JSONArray = JSONArray().also { array -> forEach { array.put(write(it)) } }
