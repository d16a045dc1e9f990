/*
 * Converts packed ARGB ints into colour values and scales sizes and seconds.
 */
package com.obvavo.beam.extensions

import android.graphics.Color
import com.obvavo.bodymovin.models.properties.HexColor

/**
 * Each channel 0..255 becomes a 0..1 float, e.g. 0xFF808080 gives r=g=b≈0.502, a=1.
 */
fun Int.toHexColor(): HexColor {
    val r = Color.red(this) / 255f
    val g = Color.green(this) / 255f
    val b = Color.blue(this) / 255f
    val a = Color.alpha(this) / 255f
    return HexColor(r, g, b, a)
}

fun Int.toHexColorString(): String {
    // Masking drops alpha, so 0x80FF0000 gives "#FF0000".
    return String.format("#%06X", 0xFFFFFF and this)
}

/**
 * Int arithmetic overflows from 2048 upward.
 */
fun Int.megaBytes(): Int = kiloBytes() * 1024

fun Int.kiloBytes(): Int = this * 1024

fun Int.secToMillis(): Long = this * 1000L
