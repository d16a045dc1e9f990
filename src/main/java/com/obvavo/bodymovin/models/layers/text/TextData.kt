/*
 * Three thin wrappers lead from a text layer's "t" down to its TextElements: TextData holds "d",
 * TextDocument holds the keyframe list "k", and TextKeyframe holds the element "s". Each keeps its
 * source object, and its toJson puts the parsed child back into a shallow copy. Edits to a
 * TextElement reach the output only through this chain.
 */
package com.obvavo.bodymovin.models.layers.text

import com.obvavo.bodymovin.objects
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.toJsonArray
import org.json.JSONObject

/** A text layer's "t": the document "d" (animators, path and more options stay in the JSON). */
class TextData(internal val json: JSONObject) {
    val document: TextDocument? = json.optJSONObject("d")?.let(::TextDocument)

    internal fun toJson(): JSONObject = json.shallowCopy().apply { document?.let { put("d", it.toJson()) } }
}

/** "d": text keyframes "k", each {s: text element, t: frame}. */
class TextDocument(internal val json: JSONObject) {
    val k: List<TextKeyframe>? = json.objects("k")?.map(::TextKeyframe)

    internal fun toJson(): JSONObject = json.shallowCopy().apply { k?.let { put("k", it.toJsonArray { key -> key.toJson() }) } }
}

class TextKeyframe(internal val json: JSONObject) {
    val textElement: TextElement? = json.optJSONObject("s")?.let(::TextElement)

    internal fun toJson(): JSONObject = json.shallowCopy().apply { textElement?.let { put("s", it.toJson()) } }
}
