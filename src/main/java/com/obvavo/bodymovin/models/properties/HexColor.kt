/*
 * Converts a Lottie colour array to four floats and back. parse needs at least three entries and
 * takes a fourth as alpha, so [1, 0, 0] gives alpha null and toJson writes three values again.
 * Entries past the fourth are dropped.
 */
package com.obvavo.bodymovin.models.properties

import org.json.JSONArray

/** A Lottie colour: [r, g, b] or [r, g, b, a], each 0..1; alpha is null when the source had three. */
data class HexColor(val red: Float, val green: Float, val blue: Float, val alpha: Float? = null) {

    // Float.toString gives the shortest decimal, so 0.2f is written as 0.2, not 0.20000000298023224
    internal fun toJson(): JSONArray = JSONArray().also { array ->
        listOfNotNull(red, green, blue, alpha).forEach { array.put(it.toString().toDouble()) }
    }

    internal companion object {
        fun parse(array: JSONArray?): HexColor? = array?.takeIf { it.length() >= 3 }?.let {
            HexColor(
                it.getDouble(0).toFloat(), it.getDouble(1).toFloat(), it.getDouble(2).toFloat(),
                if (it.length() > 3) it.getDouble(3).toFloat() else null
            )
        }
    }
}
