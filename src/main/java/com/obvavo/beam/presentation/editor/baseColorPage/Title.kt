/*
 * Immutable value pairing an Int title with a ColorSection, compared by value.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

data class Title(val title: Int, val section: ColorSection)
