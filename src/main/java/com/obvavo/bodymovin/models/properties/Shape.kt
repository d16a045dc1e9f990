/*
 * Parses shape items by ty into a small tree. Groups ("gr") hold child shapes, fills and strokes
 * hold a ColorValue, and any other item is a plain Shape whose toJson returns its source object
 * unchanged. The toJson of a group or colour shape copies the source and rewrites only "it" or "c"
 * from the parsed children.
 */
package com.obvavo.bodymovin.models.properties

import com.obvavo.bodymovin.objects
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.toJsonArray
import org.json.JSONObject

/** An item of a shape layer's "shapes" (or of a group's "it"), by "ty"; other types stay as read. */
open class Shape(internal val json: JSONObject) {

    internal open fun toJson(): JSONObject = json

    internal companion object {
        fun parse(json: JSONObject): Shape = when (json.optString("ty")) {
            "gr" -> GroupShape(json)
            "fl", "st" -> ColorShape(json)
            else -> Shape(json)
        }
    }
}

/** "gr": a group of shapes ("it"). */
class GroupShape(json: JSONObject) : Shape(json) {
    val it: List<Shape>? = json.objects("it")?.map(::parse)

    override fun toJson(): JSONObject = json.shallowCopy().apply { this@GroupShape.it?.let { shapes -> put("it", shapes.toJsonArray { s -> s.toJson() }) } }
}

/** "fl" (fill) or "st" (stroke): painted with the colour "c". */
class ColorShape(json: JSONObject) : Shape(json) {
    val color: ColorValue? = json.optJSONObject("c")?.let(::ColorValue)

    override fun toJson(): JSONObject = json.shallowCopy().apply { color?.let { put("c", it.toJson()) } }
}

/** A colour property: static {a:0, k:[r,g,b,a]} gives value; an animated one gives null until a value is set. */
class ColorValue(internal val json: JSONObject) {
    /**
     * k counts as static only when its first entry is a number. An animated k made of keyframe
     * objects gives null, and so does a k with fewer than three entries.
     */
    var value: HexColor? = json.optJSONArray("k")?.takeIf { it.opt(0) is Number }.let(HexColor::parse)

    internal fun toJson(): JSONObject = json.shallowCopy().apply {
        val old = json.optJSONArray("k")?.takeIf { it.opt(0) is Number }.let(HexColor::parse)
        // A value is written only when it changed, and then a is set to 0 as well, so setting a
        // colour on an animated property turns it static. Setting null makes org.json's put remove
        // k.
        if (value != old) put("a", 0).put("k", value?.toJson())
    }
}
