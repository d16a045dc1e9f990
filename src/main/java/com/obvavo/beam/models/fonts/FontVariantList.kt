/*
 * Picks the first variant whose fullName contains "regular" in any case, else the first; throws on
 * an empty list.
 */
package com.obvavo.beam.models.fonts

fun List<FontVariant>.defaultVariant(): FontVariant {
    return firstOrNull {
        it.fullName.contains("regular", ignoreCase = true)
    } ?: this[0]
}
