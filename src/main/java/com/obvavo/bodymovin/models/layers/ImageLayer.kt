/*
 * Adds the refId key to Layer, read once when the layer is built; toJson doesn't write it back.
 */
package com.obvavo.bodymovin.models.layers

import com.obvavo.bodymovin.str
import org.json.JSONObject

/** ty 2: shows the image asset whose id is refId. */
class ImageLayer(json: JSONObject) : Layer(json) {
    val refId: String? = json.str("refId")
}
