/*
 * Checks two rules on their own: when Line.intersects reports that two segments meet, and that
 * UndoRedoStack refuses undo and redo with nothing recorded. It runs under Robolectric because
 * Line is built from android.graphics.PointF.
 */
package com.talmevia.muallim

import android.graphics.PointF
import com.talmevia.muallim.draw.undoredo.UndoRedoStack
import com.talmevia.muallim.draw.utils.Line
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun line(x1: Float, y1: Float, x2: Float, y2: Float) = Line(PointF(x1, y1), PointF(x2, y2))

    @Test
    fun linesIntersectWhenTheyCrossTouchOrOverlap() {
        val diagonal = line(0f, 0f, 2f, 2f)
        // The last case, extended, would meet the diagonal at (4/3, 4/3), but the segment ends at
        // (1.5, 1), before reaching it.
        mapOf(
            line(0f, 2f, 2f, 0f) to true, // crossing
            line(2f, 2f, 3f, 0f) to true, // touching at an end
            line(1f, 1f, 5f, 5f) to true, // collinear, overlapping
            line(3f, 3f, 5f, 5f) to false, // collinear, apart
            line(0f, 1f, 2f, 3f) to false, // parallel
            line(2f, 0f, 1.5f, 1f) to false, // pointing at it, short of it
        ).forEach { (other, expected) ->
            assertEquals("$other", expected, diagonal.intersects(other))
            // Each case is checked both ways, so the answer must not depend on which segment is
            // the receiver.
            assertEquals("$other reversed", expected, other.intersects(diagonal))
        }
    }

    @Test
    fun emptyUndoRedoStackRefuses() {
        // Each call uses a fresh stack, so each refusal is tested on its own.
        assertThrows(IllegalStateException::class.java) { UndoRedoStack().undo() }
        assertThrows(IllegalStateException::class.java) { UndoRedoStack().redo() }
    }
}
