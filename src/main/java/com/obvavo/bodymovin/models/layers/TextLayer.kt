/*
 * Adds the text data under "t" to Layer. toJson writes it back from textData only when the source
 * had a "t" object.
 */
package com.obvavo.bodymovin.models.layers

import com.obvavo.bodymovin.models.layers.text.TextData
import org.json.JSONObject

/** ty 5: text; its document is in textData ("t"). */
class TextLayer(json: JSONObject) : Layer(json) {
    val textData: TextData? = json.optJSONObject("t")?.let(::TextData)

    override fun toJson(): JSONObject = super.toJson().apply { textData?.let { put("t", it.toJson()) } }
}
