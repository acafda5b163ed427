/*
 * Names the choices of drawing tool, from eraser and pen to finger and pointer.
 */
package com.talmevia.muallim.draw.tool

enum class ToolEnum {
    ERASER,
    PEN,
    RECTANGLE,
    FILLED_RECTANGLE,
    CIRCLE,
    FILLED_CIRCLE,
    FINGER,
    POINTER
}
