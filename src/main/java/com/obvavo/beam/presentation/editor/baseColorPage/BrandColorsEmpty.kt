/*
 * Marker list entry shown instead of brand colors when the user has none saved.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

object BrandColorsEmpty
