/*
 * Runs OverlayService under Robolectric and uses its two windows as a user would. Tools are picked
 * on the toolbar, colours by dragging over the palette, and strokes by touch events sent straight
 * to the canvas view. Results are checked as pixels of a bitmap the canvas draws into. The service
 * is created once per test when the fields are initialised. windows, canvas and controls are
 * looked up again from the shadow WindowManager on every access, so they follow views being added
 * or removed.
 */
package com.talmevia.muallim

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.talmevia.muallim.draw.CanvasView
import com.talmevia.muallim.draw.tool.ToolEnum
import com.talmevia.muallim.draw.toolbar.ToolbarItem
import com.talmevia.muallim.draw.toolbar.ToolbarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class OverlayServiceTest {
    /**
     * create() runs onCreate, which adds both windows before any test body runs.
     */
    private val service = Robolectric.buildService(OverlayService::class.java).create()
    private val windowManager = service.get().getSystemService(WindowManager::class.java)
    /**
     * A getter, so each read sees the window list as it is now.
     */
    private val windows get() = (shadowOf(windowManager) as ShadowWindowManagerImpl).views
    /**
     * single() fails unless exactly one canvas window is present; controls likewise needs exactly
     * one other window.
     */
    private val canvas get() = windows.filterIsInstance<CanvasView>().single()
    private val controls get() = windows.single { it !is CanvasView }

    /**
     * Every toolbar child must carry a ToolbarItem tag, and exactly one may name the tool, or the
     * cast or single() throws.
     */
    private fun select(tool: ToolEnum) = controls.findViewById<ToolbarLayout>(R.id.toolbar).children
        .single { (it.tag as ToolbarItem).toolEnum == tool }.performClick()

    private fun click(id: Int) = controls.findViewById<View>(id).performClick()

    /** Drags across the palette to swatch [index] and gives back that swatch's colour. */
    private fun pickColour(index: Int): Int {
        val palette = controls.findViewById<View>(R.id.palette)
        touch(palette, MotionEvent.ACTION_DOWN, 6f, 6f)
        // For index 3 the move and the up land at x = 4 + 39 + 6 = 49; for index 8 they land at
        // 114.
        touch(palette, MotionEvent.ACTION_MOVE, 4 + 13 * index + 6f, 6f)
        touch(palette, MotionEvent.ACTION_UP, 4 + 13 * index + 6f, 6f)
        // Adding index to R.color.color1 only picks the right colour if the palette's colour ids
        // are consecutive.
        return ContextCompat.getColor(service.get(), R.color.color1 + index)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float): Boolean {
        val time = SystemClock.uptimeMillis()
        // The Boolean is whether the view consumed the event, which the finger test relies on.
        return view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /** Down at the first point, a move (with no history) to each of the others, and up at the last. */
    private fun drag(vararg points: Float) {
        // Points are flat x, y pairs; drag(20f, 100f, 120f, 100f) gives down at (20, 100), a move
        // to (120, 100) and up there too.
        touch(canvas, MotionEvent.ACTION_DOWN, points[0], points[1])
        for (i in 2 until points.size step 2) touch(canvas, MotionEvent.ACTION_MOVE, points[i], points[i + 1])
        touch(canvas, MotionEvent.ACTION_UP, points[points.size - 2], points[points.size - 1])
    }

    private fun pixel(x: Int, y: Int): Int {
        // The bitmap has the canvas view's size, so every checked coordinate must lie inside it.
        val bitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        canvas.draw(Canvas(bitmap))
        return bitmap.getPixel(x, y)
    }

    @Test
    fun overlayShowsCanvasAndControlsUntilDestroyed() {
        listOf(R.id.toolbar, R.id.palette, R.id.undoButton, R.id.redoButton, R.id.clearButton)
            .forEach { assertTrue(controls.findViewById<View>(it).isShown) }
        service.destroy()
        // After destroy both windows are gone, so nothing is left in the list.
        assertTrue(windows.isEmpty())
    }

    @Test
    fun fingerLetsTouchesThroughAndPenTakesThem() {
        // A lambda, so the flags are read again after the tool changes.
        val flags = { (canvas.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE }
        assertTrue(flags() != 0)
        // The event goes straight to the view, so false means the canvas itself declines it under
        // FINGER, independent of the window flag.
        assertFalse(touch(canvas, MotionEvent.ACTION_DOWN, 10f, 10f))
        select(ToolEnum.PEN)
        assertEquals(0, flags())
        assertTrue(touch(canvas, MotionEvent.ACTION_DOWN, 10f, 10f))
    }

    @Test
    fun penAndRectangleSpanTheDragInThePaletteColour() {
        val red = pickColour(3)
        select(ToolEnum.PEN)
        drag(20f, 100f, 120f, 100f)
        val blue = pickColour(8)
        select(ToolEnum.RECTANGLE)
        drag(40f, 200f, 140f, 260f)
        // The pen stroke runs from x 20 to 120 along y 100, so x 70 and 119 lie on it.
        assertEquals(red, pixel(70, 100))
        assertEquals(red, pixel(119, 100))
        // The rectangle spans x 40 to 140 and y 200 to 260; its left, right and bottom edges take
        // the colour, while the inside at (90, 230) and the outside at (150, 230) stay clear.
        assertEquals(blue, pixel(40, 230))
        assertEquals(blue, pixel(140, 230))
        assertEquals(blue, pixel(90, 260))
        assertEquals(Color.TRANSPARENT, pixel(90, 230))
        assertEquals(Color.TRANSPARENT, pixel(150, 230))
    }

    @Test
    fun pointerShowsARedDotOnlyWhileDown() {
        select(ToolEnum.POINTER)
        touch(canvas, MotionEvent.ACTION_DOWN, 100f, 100f)
        assertEquals(Color.RED, pixel(100, 100))
        touch(canvas, MotionEvent.ACTION_UP, 100f, 100f)
        assertEquals(Color.TRANSPARENT, pixel(100, 100))
    }

    @Test
    fun eraserRemovesTheShapesItTouchesAndFilledOnesFromInside() {
        select(ToolEnum.RECTANGLE)
        drag(20f, 20f, 100f, 100f)
        drag(200f, 20f, 300f, 100f)
        select(ToolEnum.FILLED_CIRCLE)
        drag(20f, 200f, 300f, 460f)
        // The circle's box is x 20 to 300 by y 200 to 460, so (160, 330) is its centre and (300,
        // 330) its right edge, both black before any colour is picked.
        assertEquals(Color.BLACK, pixel(160, 330))
        assertEquals(Color.BLACK, pixel(300, 330))

        select(ToolEnum.ERASER)
        // This stroke crosses the first rectangle's top edge at (60, 20) and stays well clear of
        // the second.
        drag(60f, 0f, 60f, 30f)
        assertEquals(Color.TRANSPARENT, pixel(60, 20))
        assertEquals(Color.BLACK, pixel(250, 20))
        // A tiny drag inside the filled circle removes the whole shape, so its edge at (300, 330)
        // goes as well.
        drag(160f, 330f, 161f, 330f)
        assertEquals(Color.TRANSPARENT, pixel(160, 330))
        assertEquals(Color.TRANSPARENT, pixel(300, 330))
        // Passing near a corner of the last rectangle must not spoil the next hit on that edge.
        drag(165f, 135f, 250f, 130f)
        assertEquals(Color.TRANSPARENT, pixel(250, 20))
    }

    @Test
    fun undoRedoAndClear() {
        // Undo and redo are clicked with nothing drawn; the test only goes on if that does not
        // throw.
        click(R.id.undoButton)
        click(R.id.redoButton)
        select(ToolEnum.PEN)
        drag(20f, 100f, 120f, 100f)
        val drawn = { pixel(70, 100) != Color.TRANSPARENT }

        click(R.id.clearButton)
        assertFalse(drawn())
        // Clear is recorded as a step of its own, so undoing it brings the stroke back.
        click(R.id.undoButton)
        assertTrue(drawn())
        click(R.id.redoButton)
        assertFalse(drawn())
        // The first undo reverts the clear, the second the stroke itself.
        click(R.id.undoButton)
        click(R.id.undoButton)
        assertFalse(drawn())
        click(R.id.clearButton) // on an empty canvas: records nothing, so the stroke can still be redone
        click(R.id.redoButton)
        assertTrue(drawn())

        click(R.id.undoButton)
        drag(20f, 200f, 120f, 200f) // a new stroke drops what could be redone
        click(R.id.redoButton)
        assertFalse(drawn())
        assertTrue(pixel(70, 200) != Color.TRANSPARENT)
    }
}
