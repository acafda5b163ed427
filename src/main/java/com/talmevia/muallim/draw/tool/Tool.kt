/*
 * Common interface for anything that grows from successive input points.
 */
package com.talmevia.muallim.draw.tool

import android.graphics.PointF

interface Tool {
    fun addPoint(point: PointF)
}
