/*
 * Marker error that carries a refused storage permission to the subscriber.
 */
package com.obvavo.beam.presentation.editor.imageElement.imageSelectPage

internal class PermissionDeniedException : Exception()
