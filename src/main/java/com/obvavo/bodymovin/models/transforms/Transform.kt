/*
 * Parses the p and s objects of a layer's ks into TransformValues. toJson puts each one back into
 * a shallow copy of ks when the source had it, and all other keys stay as read.
 */
package com.obvavo.bodymovin.models.transforms

import com.obvavo.bodymovin.shallowCopy
import org.json.JSONObject

/** A layer's "ks": position "p" and scale "s" (anchor, rotation, opacity stay in the JSON). */
class Transform(internal val json: JSONObject) {
    val position: TransformValue? = json.optJSONObject("p")?.let(TransformValue::parse)
    val scale: TransformValue? = json.optJSONObject("s")?.let(TransformValue::parse)

    internal fun toJson(): JSONObject = json.shallowCopy().apply {
        position?.let { put("p", it.toJson()) }
        scale?.let { put("s", it.toJson()) }
    }
}
