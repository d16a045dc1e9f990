/*
 * Declares a stateless singleton with no members or behaviour.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

object Divider
