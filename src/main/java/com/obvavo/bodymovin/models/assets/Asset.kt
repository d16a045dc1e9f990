/*
 * Maps one image asset to non-null fields and back. parse puts an empty string for a missing id, u
 * or p and 0 for a missing w or h, so those values can't be told apart from absent keys. toJson
 * starts from a shallow copy of the source and hands update each field with the value parse reads
 * from that source.
 */
package com.obvavo.bodymovin.models.assets

import com.obvavo.bodymovin.num
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.str
import com.obvavo.bodymovin.update
import org.json.JSONObject

/** An entry of "assets": id, w, h, u (imagePath, ends with "/") and p (imageName). */
data class Asset(
    val id: String,
    val width: Int,
    val height: Int,
    var imagePath: String,
    var imageName: String,
    internal val json: JSONObject = JSONObject()
) {
    internal fun toJson(): JSONObject = json.shallowCopy().apply {
        val old = parse(json)
        update("id", id, old.id)
        update("w", width, old.width)
        update("h", height, old.height)
        update("u", imagePath, old.imagePath)
        update("p", imageName, old.imageName)
    }

    internal companion object {
        fun parse(json: JSONObject) = Asset(
            json.str("id") ?: "", json.num("w")?.toInt() ?: 0, json.num("h")?.toInt() ?: 0,
            json.str("u") ?: "", json.str("p") ?: "", json
        )
    }
}
