/*
 * Freehand stroke: one Path is kept and extended with a line to each new point, and path() returns
 * that same growing object, drawn with round, corner-smoothed paint.
 */
package com.talmevia.muallim.draw.tool.shape

import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.talmevia.muallim.draw.DrawOptions

class Pen(
    start: PointF,
    drawOptions: DrawOptions
) : Shape(start, drawOptions) {

    override val paint: Paint
        get() = super.paint.also {

            it.pathEffect = CornerPathEffect(32f)

            it.strokeCap = Paint.Cap.ROUND
            it.strokeJoin = Paint.Join.ROUND
        }

    // A tiny diagonal stroke so that a single tap still leaves a visible dot
    val path = Path().apply {
        // A stroke width of 20 gives 0.5, a dot from (x-0.5, y-0.5) to (x+0.5, y+0.5).
        val radius = paint.strokeWidth / 40
        moveTo(start.x - radius, start.y - radius)
        lineTo(start.x + radius, start.y + radius)
        // Later lines then start from the tap point itself, not from the dot's corner.
        moveTo(start.x, start.y)
    }

    override fun path(): Path = path

    override fun addPoint(point: PointF) {
        path.lineTo(point.x, point.y)
    }
}
