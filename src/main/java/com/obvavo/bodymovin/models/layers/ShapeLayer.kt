/*
 * Parses "shapes" into Shape objects by their ty. toJson puts them back only when the source had
 * the key, so a layer without shapes gains no empty array.
 */
package com.obvavo.bodymovin.models.layers

import com.obvavo.bodymovin.models.properties.Shape
import com.obvavo.bodymovin.objects
import com.obvavo.bodymovin.toJsonArray
import org.json.JSONObject

/** ty 4: vector shapes. */
class ShapeLayer(json: JSONObject) : Layer(json) {
    val shapes: List<Shape> = json.objects("shapes")?.map(Shape::parse) ?: emptyList()

    override fun toJson(): JSONObject = super.toJson().apply {
        if (has("shapes")) put("shapes", shapes.toJsonArray { it.toJson() })
    }
}
