/*
 * Wraps the fonts object. parse turns each object in its "list" into a Font, or gives an empty
 * list when "list" is absent. toJson always writes "list" back, built from fontsList, over a
 * shallow copy of the source.
 */
package com.obvavo.bodymovin.models.animation

import com.obvavo.bodymovin.objects
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.toJsonArray
import org.json.JSONObject

/** The animation's "fonts" object; its "list" holds the fonts text layers name. */
data class Fonts(var fontsList: List<Font> = emptyList(), internal val json: JSONObject = JSONObject()) {

    internal fun toJson(): JSONObject = json.shallowCopy().put("list", fontsList.toJsonArray { it.toJson() })

    internal companion object {
        fun parse(json: JSONObject) = Fonts(json.objects("list")?.map(Font::parse) ?: emptyList(), json)
    }
}
