/*
 * Sorts a vector property into static or animated by the first entry of k. A number gives
 * DimensionTransformValue, an object gives AnimationTransformValue with keyframes, and anything
 * else stays a TransformValue returned unchanged. Vectors are TransformValueList triples whose
 * toJson takes the source length, so two-value arrays come back with two values.
 */
package com.obvavo.bodymovin.models.transforms

import com.obvavo.bodymovin.objects
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.toJsonArray
import org.json.JSONArray
import org.json.JSONObject

/** A multi-dimensional property {a, k}; forms other than the two subclasses (split x/y, scalar) stay as read. */
open class TransformValue(internal val json: JSONObject) {

    internal open fun toJson(): JSONObject = json

    internal companion object {
        fun parse(json: JSONObject): TransformValue = when (json.optJSONArray("k")?.opt(0)) {
            is Number -> DimensionTransformValue(json)
            is JSONObject -> AnimationTransformValue(json)
            else -> TransformValue(json)
        }
    }
}

/** Static: {a:0, k:[x, y, z]}. */
class DimensionTransformValue(json: JSONObject) : TransformValue(json) {
    var values: TransformValueList? = TransformValueList.parse(json.optJSONArray("k"))

    override fun toJson(): JSONObject = json.shallowCopy().apply {
        values?.let { put("k", it.toJson(json.optJSONArray("k")?.length() ?: 3)) }
    }
}

/** Animated: {a:1, k:[keyframes]}. */
class AnimationTransformValue(json: JSONObject) : TransformValue(json) {
    val values: List<TransformAnimation>? = json.objects("k")?.map(TransformAnimation::parse)

    /**
     * The value at [frame], interpolated linearly between a keyframe's s and e, or without "e" the
     * next keyframe's s (easing is left out).
     */
    fun getValueAt(frame: Double): TransformValueList {
        // Needs keyframes that all have t and at least one vector keyframe; otherwise the !!,
        // first() or last() throws.
        val keys = values!!
        // i is the last keyframe at or before frame, and -1 when frame comes before every
        // keyframe.
        val i = keys.indexOfLast { it.t!! <= frame }
        val key = keys.getOrNull(i) as? DimensionTransformAnimation
        val next = keys.getOrNull(i + 1)
        return when {
            // Before the first keyframe, the value is the start of the first vector keyframe.
            i < 0 -> keys.filterIsInstance<DimensionTransformAnimation>().first().s
            // On the last keyframe, or on one without a vector, the value is the end of the
            // nearest vector keyframe at or before i.
            key == null || next == null -> keys.take(i + 1).filterIsInstance<DimensionTransformAnimation>().last().e
            else -> {
                // p is the fraction of the way to the next keyframe. With t 10 and 20, frame 15
                // gives 0.5; coerceIn keeps p within 0..1.
                val p = ((frame - key.t!!) / (next.t!! - key.t!!)).coerceIn(0.0, 1.0)
                val s = key.s
                // Without "e" the target is the next keyframe's s. When the key has "e", or the
                // next keyframe has no vector, key.e is used.
                val e = (next as? DimensionTransformAnimation)?.s?.takeIf { !key.json.has("e") } ?: key.e
                // With s (0, 0, 0), e (100, 50, 0) and p 0.5, the result is (50, 25, 0).
                TransformValueList(s.x + (e.x - s.x) * p, s.y + (e.y - s.y) * p, s.z + (e.z - s.z) * p)
            }
        }
    }

    override fun toJson(): JSONObject = json.shallowCopy().apply {
        values?.let { put("k", it.toJsonArray { key -> key.toJson() }) }
    }
}

/** [x, y, z]; a two-value array reads z as 0 and is written back with two values. */
class TransformValueList(var x: Double, var y: Double, var z: Double) {

    internal fun toJson(size: Int): JSONArray = JSONArray().put(x).put(y).also { if (size > 2) it.put(z) }

    internal companion object {
        fun parse(array: JSONArray?): TransformValueList? = array?.takeIf { it.length() >= 2 }?.let {
            TransformValueList(it.getDouble(0), it.getDouble(1), it.optDouble(2, 0.0))
        }
    }
}
