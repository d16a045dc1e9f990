package com.obvavo.bodymovin

import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.assets.Asset
import com.obvavo.bodymovin.models.layers.Layer
import org.json.JSONObject
import java.io.File
import java.io.OutputStream

/** Reads and writes Lottie (bodymovin) JSON; keys the models leave out are kept as they were. */
class LottieAnimationParser {

    fun deserializeAnimation(json: String): Animation = Animation.parse(JSONObject(json))

    fun deserializeAnimation(file: File): Animation = deserializeAnimation(file.readText())

    fun deserializeAnimation(bytes: ByteArray): Animation = deserializeAnimation(String(bytes, Charsets.UTF_8))

    fun serializeAnimation(animation: Animation): String = animation.toJson().toString()

    fun serializeAnimation(animation: Animation, file: File) = file.writeText(serializeAnimation(animation))

    fun serializeAnimationToStream(stream: OutputStream, animation: Animation) {
        stream.write(serializeAnimation(animation).toByteArray())
        stream.flush()
    }

    fun serializeLayer(layer: Layer): String = layer.toJson().toString()

    fun deserializeLayer(json: String): Layer = Layer.parse(JSONObject(json))

    fun deserializeAsset(json: String): Asset = Asset.parse(JSONObject(json))
}
