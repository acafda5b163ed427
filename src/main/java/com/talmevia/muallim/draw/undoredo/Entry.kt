/*
 * One undoable step: which operation was applied to which shapes.
 */
package com.talmevia.muallim.draw.undoredo

import com.talmevia.muallim.draw.tool.shape.Shape

data class Entry(val operation: Operation, val subjects: List<Shape>)
