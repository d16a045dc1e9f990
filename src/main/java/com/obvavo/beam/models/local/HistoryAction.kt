/*
 * The two directions of history navigation, undo and redo.
 */
package com.obvavo.beam.models.local

enum class HistoryAction {
    UNDO,
    REDO
}
