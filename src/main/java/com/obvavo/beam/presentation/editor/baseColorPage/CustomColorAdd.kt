/*
 * Marker list entry for the item that opens the custom color picker.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

object CustomColorAdd
