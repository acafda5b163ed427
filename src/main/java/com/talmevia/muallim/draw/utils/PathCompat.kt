package com.talmevia.muallim.draw.utils

import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Build
import kotlin.math.ceil
import kotlin.math.max

object PathCompat {
    /**
     * Path.approximate's (fraction, x, y) triples, fraction being the share of the whole length.
     * Below Android O, which lacks it, PathMeasure walks each contour in steps of four times
     * acceptableError: on a curve of radius r that strays 2 * acceptableError² / r from it.
     */
    fun approximate(path: Path, acceptableError: Float): FloatArray {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return path.approximate(acceptableError)
        val measure = PathMeasure(path, false)
        val lengths = mutableListOf<Float>()
        do lengths += measure.length while (measure.nextContour())
        val total = lengths.sum()
        val triples = mutableListOf<Float>()
        val position = FloatArray(2)
        var passed = 0f
        measure.setPath(path, false)
        lengths.forEach { length ->
            val steps = max(1, ceil(length / (4 * acceptableError)).toInt())
            for (step in 0..steps) {
                val distance = length * step / steps
                measure.getPosTan(distance, position, null)
                triples += listOf(if (total > 0f) (passed + distance) / total else 0f, position[0], position[1])
            }
            passed += length
            measure.nextContour()
        }
        return triples.toFloatArray()
    }
}
