/*
 * Shortens counts for display in the device locale's format: 1234 becomes 1.2k and 1500000 becomes
 * 1.5M.
 */
package com.obvavo.beam.tools

import java.text.NumberFormat
import java.util.Locale

object PrettyNumber {
    private val formatter: NumberFormat = NumberFormat.getNumberInstance(Locale.getDefault()).apply {
        maximumFractionDigits = 1
        minimumFractionDigits = 0
    }

    fun format(number: Int): String {
        var n = number.toFloat()
        var maxScale = 0
        // Values of a billion or more reach scale 3 and get no suffix. Negative numbers are never
        // divided.
        while (n >= 1000) {
            n /= 1000
            maxScale++
        }

        return "${formatter.format(n)}${
            when (maxScale) {
                1 -> "k"
                2 -> "M"
                else -> ""
            }
        }"
    }
}
