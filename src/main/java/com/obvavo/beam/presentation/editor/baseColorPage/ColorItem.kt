/*
 * A color in the list, with the section that decides whether tapping it needs a purchase.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

data class ColorItem(val color: Int, val section: ColorSection)
