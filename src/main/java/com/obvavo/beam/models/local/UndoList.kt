/*
 * Keeps up to 50 undo states, oldest first, and can cut the redo history after a given position.
 * Jackson serializes the list through internalList.
 */
package com.obvavo.beam.models.local

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.LinkedList

class UndoList<E> {
    companion object {
        private const val HISTORY_SIZE = 50
    }

    @get:JsonProperty
    var internalList = LinkedList<E>()

    /**
     * Returns the new entry's index. When the list is full, the oldest entry is dropped, so the
     * index stays at 49.
     */
    fun add(e: E): Int {
        internalList.addLast(e)
        while (internalList.size > HISTORY_SIZE) internalList.removeFirst()
        return (internalList.size - 1)
    }

    fun clear() {
        internalList.clear()
    }

    fun get(current: Int) = internalList[current]

    /**
     * Removes entries from the end back to just past position; for example, size 5 and position 2
     * removes indices 4 and then 3.
     */
    fun clearRedoToIndex(position: Int) {
        if (internalList.size - 1 >= position + 1) {
            var cnt = internalList.size - 1
            val toPos = position + 1
            while (cnt >= toPos) internalList.removeAt(cnt--)
        }
    }

    fun size() = internalList.size
}
