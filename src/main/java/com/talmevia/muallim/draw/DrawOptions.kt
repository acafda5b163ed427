/*
 * Mutable pairing of a stroke preset and a color for new shapes.
 */
package com.talmevia.muallim.draw

import android.graphics.Color

data class DrawOptions(
    var strokeOptions: StrokeOptions,
    var color: Int = Color.BLACK
)
