/*
 * Keeps shape changes on two lists: undo moves the newest entry to the redo list and redo moves it
 * back. Each returns that entry and throws if its list is empty.
 */
package com.talmevia.muallim.draw.undoredo

import com.talmevia.muallim.draw.tool.shape.Shape

class UndoRedoStack {
    private val undoEntries = mutableListOf<Entry>()
    private val redoEntries = mutableListOf<Entry>()

    val isUndoEnabled get() = undoEntries.isNotEmpty()

    val isRedoEnabled get() = redoEntries.isNotEmpty()

    fun undo(): Entry {
        if (isUndoEnabled) {
            val entry = undoEntries.last()
            undoEntries.remove(entry)
            redoEntries.add(entry)
            return entry
        } else {
            throw IllegalStateException("Cannot undo!")
        }
    }

    fun redo(): Entry {
        if (isRedoEnabled) {
            val entry = redoEntries.last()
            redoEntries.remove(entry)
            undoEntries.add(entry)
            return entry
        } else {
            throw IllegalStateException("Cannot redo!")
        }
    }

    /**
     * Any new change clears the redo history, so redo only replays entries undone since the last
     * addEntry.
     */
    fun addEntry(operation: Operation, subject: List<Shape>) {
        undoEntries.add(Entry(operation, subject))
        redoEntries.clear()
    }
}
