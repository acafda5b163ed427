package com.talmevia.muallim.draw.utils

import android.graphics.PointF
import android.graphics.RectF

data class Line(val start: PointF, val end: PointF) {
    /**
     * Computed once at construction, so mutating `start` or `end` afterwards leaves it stale.
     */
    val bounds: RectF = boundsOfLine(start, end)
    /**
     * Touching endpoints and collinear overlap count as intersecting. For example, (0,0)-(2,2) and
     * (0,2)-(2,0) meet at (1,1).
     */
    fun intersects(other: Line): Boolean {
        val o1 = orientation(start, end, other.start)
        val o2 = orientation(start, end, other.end)
        val o3 = orientation(other.start, other.end, start)
        val o4 = orientation(other.start, other.end, end)
        // General case
        if (o1 != o2 && o3 != o4)
            return true
        // Special Cases (p1 = start, q1 = end, p2 = other.start, q2 = other.end)
        // p1, q1 and p2 are colinear and p2 lies on segment p1q1
        if (o1 == 0 && onSegment(start, end, other.start)) return true
        // p1, q1 and q2 are colinear and q2 lies on segment p1q1
        if (o2 == 0 && onSegment(start, end, other.end)) return true
        // p2, q2 and p1 are colinear and p1 lies on segment p2q2
        if (o3 == 0 && onSegment(other.start, other.end, start)) return true
        // p2, q2 and q1 are colinear and q1 lies on segment p2q2
        return o4 == 0 && onSegment(other.start, other.end, end)
    }
}
