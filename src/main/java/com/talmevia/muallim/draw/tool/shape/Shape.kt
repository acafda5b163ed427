/*
 * Base for drawn shapes: subclasses supply path() and take points as Tools, while paint is built
 * once from the stroke width and color in drawOptions, filling when isFilled is true.
 */
package com.talmevia.muallim.draw.tool.shape

import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.talmevia.muallim.draw.DrawOptions
import com.talmevia.muallim.draw.tool.Tool

abstract class Shape(
    start: PointF,
    drawOptions: DrawOptions
) : Tool {

    abstract fun path(): Path

    open val isFilled = false

    /**
     * Lazy, so isFilled is read at first use, not during this constructor while a subclass
     * override is still unset.
     */
    open val paint: Paint by lazy {
        Paint().also {
            it.style = if (isFilled) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
            it.strokeWidth = drawOptions.strokeOptions.width
            it.color = drawOptions.color
            it.isAntiAlias = true
        }
    }
}
