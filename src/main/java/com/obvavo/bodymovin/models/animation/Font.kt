/*
 * Maps one entry of a Lottie fonts list to typed, nullable fields and back. parse reads each key,
 * turning origin into an Int and ascent into a Double, and keeps the source object. toJson starts
 * from a shallow copy of that object and passes update each field together with the value parse
 * reads from the source now.
 */
package com.obvavo.bodymovin.models.animation

import com.obvavo.bodymovin.num
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.str
import com.obvavo.bodymovin.update
import org.json.JSONObject

/** One entry of fonts.list; fPathType is the "origin" key (3: fPath is a font file URL). */
data class Font(
    val fPath: String?,
    val fPathType: Int?,
    val fClass: String?,
    val fontFamily: String?,
    val fWeight: String?,
    val fontStyle: String?,
    val fName: String?,
    val ascent: Double?,
    internal val json: JSONObject = JSONObject()
) {
    /**
     * Same value as fName, under a second name.
     */
    val fontName: String? get() = fName

    internal fun toJson(): JSONObject = json.shallowCopy().apply {
        val old = parse(json)
        update("fPath", fPath, old.fPath)
        update("origin", fPathType, old.fPathType)
        update("fClass", fClass, old.fClass)
        update("fFamily", fontFamily, old.fontFamily)
        update("fWeight", fWeight, old.fWeight)
        update("fStyle", fontStyle, old.fontStyle)
        update("fName", fName, old.fName)
        update("ascent", ascent, old.ascent)
    }

    internal companion object {
        fun parse(json: JSONObject) = Font(
            json.str("fPath"), json.num("origin")?.toInt(), json.str("fClass"), json.str("fFamily"),
            json.str("fWeight"), json.str("fStyle"), json.str("fName"), json.num("ascent")?.toDouble(), json
        )
    }
}
