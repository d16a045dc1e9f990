/*
 * Reads the keys every layer has into fields and writes edited ones back. parse picks the subclass
 * from "ty", and a missing or unknown ty gives a plain Layer. Subclasses call super.toJson() first
 * and then put their own keys over the result.
 */
package com.obvavo.bodymovin.models.layers

import com.obvavo.bodymovin.models.transforms.Transform
import com.obvavo.bodymovin.num
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.str
import com.obvavo.bodymovin.update
import org.json.JSONObject

/** A layer of any type ("ty"); the known types are its subclasses. */
open class Layer(internal val json: JSONObject) {
    var name: String? = json.str("nm")
    var ln: String? = json.str("ln")
    val index: Int? = json.num("ind")?.toInt()
    val parent: Int? = json.num("parent")?.toInt()
    val transform: Transform? = json.optJSONObject("ks")?.let(::Transform)
    var inPoint: Float? = json.num("ip")?.toFloat()
    var outPoint: Float? = json.num("op")?.toFloat()
    var cl: String? = json.str("cl")

    /**
     * Each update gets the field and the key's value read from json now. index and parent are
     * never written, and ks is rewritten from transform whenever there is one.
     */
    internal open fun toJson(): JSONObject = json.shallowCopy().apply {
        update("nm", name, json.str("nm"))
        update("ln", ln, json.str("ln"))
        update("ip", inPoint, json.num("ip")?.toFloat())
        update("op", outPoint, json.num("op")?.toFloat())
        update("cl", cl, json.str("cl"))
        transform?.let { put("ks", it.toJson()) }
    }

    internal companion object {
        fun parse(json: JSONObject): Layer = when (json.optInt("ty", -1)) {
            1 -> SolidLayer(json)
            2 -> ImageLayer(json)
            3 -> NullLayer(json)
            4 -> ShapeLayer(json)
            5 -> TextLayer(json)
            else -> Layer(json)
        }
    }
}
