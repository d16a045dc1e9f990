/*
 * Adds the editable solid colour sc to Layer and passes it to update after the common keys are
 * written.
 */
package com.obvavo.bodymovin.models.layers

import com.obvavo.bodymovin.str
import com.obvavo.bodymovin.update
import org.json.JSONObject

/** ty 1: a solid colour ("sc", "#rrggbb"). */
class SolidLayer(json: JSONObject) : Layer(json) {
    var solidColor: String? = json.str("sc")

    override fun toJson(): JSONObject = super.toJson().apply { update("sc", solidColor, json.str("sc")) }
}
