/*
 * Geometry helpers for shapes and paths: segment bounds and orientation tests, turning a path into
 * a chain of straight lines, testing path overlap at line endpoints, and point distance.
 */
package com.talmevia.muallim.draw.utils

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.talmevia.muallim.draw.tool.shape.Shape
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

fun boundsOfLine(startPoint: PointF, endPoint: PointF): RectF {
    val left = min(startPoint.x, endPoint.x)
    val right = max(startPoint.x, endPoint.x)
    val top = min(startPoint.y, endPoint.y)
    val bottom = max(startPoint.y, endPoint.y)
    return RectF(left, top, right, bottom)
}

/**
 * Sign of the cross product of pq and qr: 0 when the points are colinear, otherwise ±1 by turn
 * direction. For example, p=(0,0), q=(1,0), r=(1,1) gives 0*0 - 1*1 = -1.
 */
fun orientation(p: PointF, q: PointF, r: PointF): Int {
    val value = (q.y - p.y) * (r.x - q.x) - (q.x - p.x) * (r.y - q.y)
    return when {
        value < 0f -> -1
        value == 0f -> 0
        else -> 1
    }
}

// Given colinear points, checks if point p lies on line segment from start to end
fun onSegment(start: PointF, end: PointF, p: PointF): Boolean {
    val bounds = boundsOfLine(start, end)
    return (p.x in bounds.left..bounds.right) and (p.y in bounds.top..bounds.bottom)
}

// Approximated paths come as (fraction, x, y) triples; keep the x, y pairs
private fun FloatArray.toPoints() = (0 until size).filter { it % 3 == 2 }
    .map { PointF(this[it - 1], this[it]) }

/**
 * n points give n-1 lines, and fewer than two points give none.
 */
private fun List<PointF>.toLines() = mapIndexed { index, _ ->
    if (index > 0) Line(this[index - 1], this[index])
    else null
}.filterNotNull()

fun Shape.interpolate() = path().interpolate()

fun Path.interpolate() = PathCompat.approximate(this, 0.5f).toPoints().toLines()

fun Path.contains(line: Line): Boolean {
    // Works on a copy because op overwrites the path it is called on.
    val path = Path(this)
    path.op(line.toPath(), Path.Op.INTERSECT)
    return !path.isEmpty
}

/**
 * Only the endpoints become radius-1 circles, so contains ignores the middle of the line.
 */
fun Line.toPath() = Path().apply {
    addCircle(start.x, start.y, 1f, Path.Direction.CW)
    addCircle(end.x, end.y, 1f, Path.Direction.CW)
}

fun RectF.intersects(rect: RectF) = intersects(rect.left, rect.top, rect.right, rect.bottom)

fun PointF.distanceTo(other: PointF): Float = sqrt(
    (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y)
)
