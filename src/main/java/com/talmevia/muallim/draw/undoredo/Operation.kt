/*
 * Kinds of change an undo history entry can record for shapes.
 */
package com.talmevia.muallim.draw.undoredo

enum class Operation {
    ADD, REMOVE
}
