/*
 * Parses a keyframe. When its s has at least two entries, parse makes it a
 * DimensionTransformAnimation with start and end vectors. Otherwise it stays a plain keyframe,
 * which toJson returns as is.
 */
package com.obvavo.bodymovin.models.transforms

import com.obvavo.bodymovin.num
import com.obvavo.bodymovin.shallowCopy
import org.json.JSONObject

interface TransformAnimationInterface {
    /** The keyframe's frame. */
    val t: Int?
}

/** A keyframe; the last one of a property often holds only t. */
open class TransformAnimation(internal val json: JSONObject) : TransformAnimationInterface {
    override val t: Int? = json.num("t")?.toInt()

    internal open fun toJson(): JSONObject = json

    internal companion object {
        fun parse(json: JSONObject): TransformAnimation =
            if ((json.optJSONArray("s")?.length() ?: 0) >= 2) DimensionTransformAnimation(json) else TransformAnimation(json)
    }
}

/** A keyframe from s (start) to e (end), each [x, y, z]; without "e" (newer Lottie files) e is a copy of s and not written. */
class DimensionTransformAnimation(json: JSONObject) : TransformAnimation(json) {
    /**
     * The !! holds because parse picks this class only when s has two or more entries.
     */
    val s: TransformValueList = TransformValueList.parse(json.optJSONArray("s"))!!
    val e: TransformValueList = TransformValueList.parse(json.optJSONArray("e")) ?: TransformValueList(s.x, s.y, s.z)

    override fun toJson(): JSONObject = json.shallowCopy().apply {
        // Each vector is written with the length it had, so [x, y] stays two values.
        put("s", s.toJson(json.getJSONArray("s").length()))
        // e is written only if the source had it, so a keyframe without "e" gains none.
        json.optJSONArray("e")?.let { put("e", e.toJson(it.length())) }
    }
}
