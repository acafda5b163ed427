/*
 * Tests whether a circle touches a line segment: a cheap box check first, then whether an endpoint
 * lies inside, then each piece of the circle's outline against the segment.
 */
package com.talmevia.muallim.draw.tool

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.talmevia.muallim.draw.utils.Line
import com.talmevia.muallim.draw.utils.distanceTo
import com.talmevia.muallim.draw.utils.interpolate
import com.talmevia.muallim.draw.utils.intersects

data class Circle(val center: PointF, val radius: Float) {
    /**
     * Square box around the circle, computed once; center (5,5) with radius 2 gives (3,3) to
     * (7,7).
     */
    private val bounds = RectF(
        center.x - radius, center.y - radius,
        center.x + radius, center.y + radius
    )

    fun intersects(segment: Line): Boolean {
        // When the boxes are apart there can be no contact, so the costlier checks are skipped.
        if (!segment.bounds.intersects(this.bounds)) {
            return false
        }

        // This also catches a segment lying wholly inside the circle, which never crosses the
        // outline.
        if (contains(segment.start) || contains(segment.end)) {
            return true
        }

        val path = Path()
        path.addCircle(center.x, center.y, radius, Path.Direction.CW)
        path.interpolate()
            .forEach {
                if (it.bounds.intersects(segment.bounds)) {
                    if (it.intersects(segment)) {
                        return true
                    }
                }
            }

        return false
    }

    fun contains(point: PointF): Boolean {
        // Uses <=, so a point exactly on the edge counts as inside.
        return center.distanceTo(point) <= radius
    }
}
