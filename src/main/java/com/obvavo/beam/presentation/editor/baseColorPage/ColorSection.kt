/*
 * Sections of the color list; tapping a BRAND_COLORS item runs the purchase check.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

enum class ColorSection {
    TEMPLATE,
    BRAND_COLORS,
    BASIC
}
