/*
 * Draws an oval fitted into the box that boundsOfLine gives for the fixed start and the latest
 * point; path() rebuilds it on every call, so only the last addPoint counts.
 */
package com.talmevia.muallim.draw.tool.shape

import android.graphics.Path
import android.graphics.PointF
import com.talmevia.muallim.draw.DrawOptions
import com.talmevia.muallim.draw.utils.boundsOfLine

open class Oval(
    private val start: PointF,
    drawOptions: DrawOptions
) : Shape(start, drawOptions) {

    private var end = PointF(start.x, start.y)

    override fun path(): Path = Path().also {
        it.addOval(boundsOfLine(start, end), Path.Direction.CW)
    }

    override fun addPoint(point: PointF) {
        end = point
    }
}
