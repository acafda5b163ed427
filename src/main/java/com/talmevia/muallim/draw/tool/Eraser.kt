/*
 * Decides whether a shape is hit by the latest eraser movement. Each addPoint moves the erase line
 * forward, so it runs from the previous point to the newest one. Circles of the given radius
 * around both ends give the line its width. The geometry getters rebuild their objects on every
 * read, so they always match the current points.
 */
package com.talmevia.muallim.draw.tool

import android.graphics.PointF
import android.graphics.RectF
import com.talmevia.muallim.draw.tool.shape.Shape
import com.talmevia.muallim.draw.utils.Line
import com.talmevia.muallim.draw.utils.contains
import com.talmevia.muallim.draw.utils.interpolate
import com.talmevia.muallim.draw.utils.intersects

class Eraser(
    private var start: PointF,
    private val radius: Float = 40f
) : Tool {

    private var end: PointF = PointF(start.x, start.y)

    private val eraseLine: Line
        get() = Line(start, end)

    private val bounds: RectF
        get() = eraseLine.bounds

    private val startCircle: Circle
        get() = Circle(start, radius)

    private val endCircle: Circle
        get() = Circle(end, radius)

    fun shouldErase(shape: Shape): Boolean {
        if (shape.isFilled) {
            // A filled shape is also hit when its area contains the erase line, even far from any
            // edge.
            if (shape.path().contains(eraseLine)) {
                return true
            }
        }

        shape.interpolate()
            .forEach {
                if (startCircle.intersects(it) || endCircle.intersects(it)) {
                    return true
                }

                if (it.bounds.intersects(bounds)) {
                    if (eraseLine.intersects(it)) {
                        return true
                    }
                }
            }

        return false
    }

    override fun addPoint(point: PointF) {
        // Start takes the old end, so a shape is tested only against the newest step, not the
        // whole stroke.
        this.start = end
        this.end = point
    }

}
