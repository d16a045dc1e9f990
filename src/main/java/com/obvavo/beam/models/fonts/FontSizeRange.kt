/*
 * Fixed font size bounds; LENGTH is MAX minus MIN, which is 230.0.
 */
package com.obvavo.beam.models.fonts

object FontSizeRange {
    const val MIN = 20.0
    const val AUTO_MIN = 30.0
    const val MAX = 250.0
    const val LENGTH = MAX - MIN
}
