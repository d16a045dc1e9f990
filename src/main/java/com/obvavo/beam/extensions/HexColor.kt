/*
 * Converts a color with 0 to 1 float channels to an opaque Android RGB int; a channel of 0.5
 * becomes 128.
 */
package com.obvavo.beam.extensions

import android.graphics.Color

import com.obvavo.bodymovin.models.properties.HexColor

import kotlin.math.roundToInt

inline fun HexColor.toAndroidColor(): Int {
    return Color.rgb(
        (red * 255f).roundToInt(),
        (green * 255f).roundToInt(),
        (blue * 255f).roundToInt()
    )
}
