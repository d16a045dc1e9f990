/*
 * Keeps an undo/redo cursor over an UndoList of HistoryItems, and Jackson serializes both fields
 * through their getters.
 */
package com.obvavo.beam.models.local

import com.fasterxml.jackson.annotation.JsonProperty

class HistoryState {
    @get:JsonProperty
    var currentIndex = 0

    @get:JsonProperty
    var undoList: UndoList<HistoryItem> = UndoList()

    fun add(item: HistoryItem) {
        // The cursor takes whatever index UndoList.add returns.
        currentIndex = undoList.add(item)
    }

    fun current(): HistoryItem {
        return undoList.get(currentIndex)
    }

    fun clearRedoToCurrentIndex() {
        undoList.clearRedoToIndex(currentIndex)
    }

    fun undo(): HistoryItem {
        return moveToIndex(currentIndex - 1)
    }

    fun redo(): HistoryItem {
        return moveToIndex(currentIndex + 1)
    }

    fun canUndo(): Boolean {
        return currentIndex > 0
    }

    /**
     * With currentIndex 2, a size of 4 gives true and a size of 3 gives false.
     */
    fun canRedo(): Boolean {
        return currentIndex < undoList.size() - 1
    }

    fun nextItem(): HistoryItem {
        return undoList.get(currentIndex + 1)
    }

    fun hasNextItem(): Boolean {
        return undoList.internalList.lastIndex >= currentIndex + 1
    }

    private fun moveToIndex(index: Int): HistoryItem {
        // The cursor is set before the lookup, so undo or redo past either end leaves it out of
        // range even if get throws.
        currentIndex = index
        return undoList.get(index)
    }
}
