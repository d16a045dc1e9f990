/*
 * Holds the editable keys of a text document and writes changes back. toJson reads each key from
 * the source object again and passes it with the field to update. It puts fc only when fontColor
 * differs from the colour parsed from the source, so a colour left alone keeps its original
 * numbers.
 */
package com.obvavo.bodymovin.models.layers.text

import com.obvavo.bodymovin.models.properties.HexColor
import com.obvavo.bodymovin.num
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.str
import com.obvavo.bodymovin.update
import org.json.JSONObject

/** A text document: t (text, lines split by "\r"), s (size), lh (line height), f (font name), fc (fill colour). */
class TextElement(internal val json: JSONObject) {
    var text: String? = json.str("t")
    var size: Double? = json.num("s")?.toDouble()
    var lineHeight: Double? = json.num("lh")?.toDouble()
    var fontName: String? = json.str("f")
    var fontColor: HexColor? = HexColor.parse(json.optJSONArray("fc"))

    internal fun toJson(): JSONObject = json.shallowCopy().apply {
        update("t", text, json.str("t"))
        update("s", size, json.num("s")?.toDouble())
        update("lh", lineHeight, json.num("lh")?.toDouble())
        update("f", fontName, json.str("f"))
        if (fontColor != HexColor.parse(json.optJSONArray("fc"))) put("fc", fontColor?.toJson())
    }
}
