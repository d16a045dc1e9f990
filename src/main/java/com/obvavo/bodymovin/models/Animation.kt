package com.obvavo.bodymovin.models

import com.obvavo.bodymovin.models.animation.Fonts
import com.obvavo.bodymovin.models.assets.Asset
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.num
import com.obvavo.bodymovin.objects
import com.obvavo.bodymovin.shallowCopy
import com.obvavo.bodymovin.toJsonArray
import com.obvavo.bodymovin.update
import org.json.JSONArray
import org.json.JSONObject

/** A Lottie animation: fr, op, w, h, layers, assets, fonts and chars. */
data class Animation(
    val frameRate: Double? = null,
    val outPoint: Double? = null,
    val width: Int? = null,
    val height: Int? = null,
    var layers: List<Layer> = emptyList(),
    var assets: List<Asset> = emptyList(),
    val fonts: Fonts = Fonts(),
    var chars: JSONArray? = null,
    internal val json: JSONObject = JSONObject()
) {
    internal fun toJson(): JSONObject = json.shallowCopy().apply {
        update("fr", frameRate, json.num("fr")?.toDouble())
        update("op", outPoint, json.num("op")?.toDouble())
        update("w", width, json.num("w")?.toInt())
        update("h", height, json.num("h")?.toInt())
        put("layers", layers.toJsonArray { it.toJson() })
        if (has("assets") || assets.isNotEmpty()) put("assets", assets.toJsonArray { it.toJson() })
        if (has("fonts") || fonts.fontsList.isNotEmpty()) put("fonts", fonts.toJson())
        update("chars", chars, json.optJSONArray("chars"))
    }

    internal companion object {
        fun parse(json: JSONObject) = Animation(
            json.num("fr")?.toDouble(),
            json.num("op")?.toDouble(),
            json.num("w")?.toInt(),
            json.num("h")?.toInt(),
            json.objects("layers")?.map(Layer::parse) ?: emptyList(),
            json.objects("assets")?.map(Asset::parse) ?: emptyList(),
            json.optJSONObject("fonts")?.let(Fonts::parse) ?: Fonts(),
            json.optJSONArray("chars"),
            json
        )
    }
}
