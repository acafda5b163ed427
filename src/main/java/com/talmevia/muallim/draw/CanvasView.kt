/*
 * Keeps a list of shapes, draws them, and turns touches into shapes, erasures or a red pointer dot
 * depending on currentTool. With a shape tool, a down event builds a shape with drawOptions and
 * records it as an ADD entry. Later moves feed points into that shape until the finger lifts. The
 * eraser removes the shapes it hits and records them as REMOVE entries, while the pointer tool
 * never changes the shapes. undo, redo and clear apply and record ADD/REMOVE entries on the same
 * list.
 */
package com.talmevia.muallim.draw

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.talmevia.muallim.draw.tool.Eraser
import com.talmevia.muallim.draw.tool.ToolEnum
import com.talmevia.muallim.draw.tool.shape.FilledOval
import com.talmevia.muallim.draw.tool.shape.FilledRectangle
import com.talmevia.muallim.draw.tool.shape.Oval
import com.talmevia.muallim.draw.tool.shape.Pen
import com.talmevia.muallim.draw.tool.shape.Rectangle
import com.talmevia.muallim.draw.tool.shape.Shape
import com.talmevia.muallim.draw.undoredo.Operation
import com.talmevia.muallim.draw.undoredo.UndoRedoStack

class CanvasView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Drawn in list order, so later shapes paint over earlier ones.
     */
    private val shapes: ArrayList<Shape> = ArrayList()
    private val undoRedoStack = UndoRedoStack()
    /**
     * Set on down and cleared on up; moves with a shape tool depend on it being non-null.
     */
    private var activeShape: Shape? = null
    /**
     * A new eraser is made on each eraser down, and later moves add points to it.
     */
    private var eraser: Eraser? = null
    /**
     * Drawn only while currentTool is POINTER; null hides the dot.
     */
    private var pointer: PointF? = null
    private val pointerPaint = Paint().apply {
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
        color = Color.RED
    }

    /**
     * With FINGER, onTouchEvent returns false, so this view does not consume touches.
     */
    var currentTool = ToolEnum.FINGER
    /**
     * Read at each down to build the new shape.
     */
    var drawOptions = DrawOptions(StrokeOptions.M, Color.BLACK)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        shapes.forEach { canvas.drawPath(it.path(), it.paint) }
        if (currentTool == ToolEnum.POINTER) pointer?.let {
            canvas.drawCircle(
                it.x,
                it.y,
                8f,
                pointerPaint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (currentTool == ToolEnum.FINGER) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> when (currentTool) {
                ToolEnum.ERASER -> eraser = Eraser(position(event))
                ToolEnum.POINTER -> pointer = position(event)
                else -> {
                    // The shape is stored and recorded before any move, so a bare tap still leaves
                    // a one-point shape in the list and in the undo history.
                    activeShape = createShape(currentTool, position(event))
                    shapes.add(activeShape!!)
                    undoRedoStack.addEntry(Operation.ADD, listOf(activeShape!!))
                    invalidate()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                when (currentTool) {
                    ToolEnum.ERASER -> {
                        // Each move that erases something becomes its own REMOVE entry, so one
                        // stroke across three shapes can need up to three undos.
                        val erased = eraseIfPossible(eraser!!.apply { addPoint(position(event)) })
                        if (erased.isNotEmpty()) {
                            undoRedoStack.addEntry(Operation.REMOVE, erased)
                        }
                    }
                    ToolEnum.POINTER -> pointer = position(event)
                    else -> {
                        // Batched points go in oldest first, then the current point, so fast
                        // strokes keep their full path.
                        for (i in 0 until event.historySize) {
                            activeShape!!.addPoint(historicalPosition(event, i))
                        }
                        activeShape!!.addPoint(position(event))
                    }
                }
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP -> {
                activeShape = null
                pointer = null
                invalidate()
            }
            else -> return false
        }
        return true
    }

    private fun position(event: MotionEvent) = PointF(event.x, event.y)

    private fun historicalPosition(event: MotionEvent, index: Int) =
        PointF(event.getHistoricalX(index), event.getHistoricalY(index))

    /**
     * Only the five drawing tools map to shapes; any other tool throws.
     */
    private fun createShape(tool: ToolEnum, startPoint: PointF): Shape {
        return when (tool) {
            ToolEnum.RECTANGLE -> Rectangle(startPoint, drawOptions)
            ToolEnum.PEN -> Pen(startPoint, drawOptions)
            ToolEnum.FILLED_RECTANGLE -> FilledRectangle(startPoint, drawOptions)
            ToolEnum.CIRCLE -> Oval(startPoint, drawOptions)
            ToolEnum.FILLED_CIRCLE -> FilledOval(startPoint, drawOptions)
            else -> throw IllegalArgumentException("Cannot create shape for ${tool.name}!")
        }
    }

    /**
     * Collects the matches before removing them, so the caller can record exactly those shapes in
     * the undo stack.
     */
    private fun eraseIfPossible(eraser: Eraser): List<Shape> =
        shapes.filter(eraser::shouldErase).also { shapes.removeAll(eraser::shouldErase) }

    fun clear() {
        if (shapes.size > 0) {
            // The whole list is one REMOVE entry, so a single undo restores every cleared shape.
            undoRedoStack.addEntry(Operation.REMOVE, shapes.toList())
            shapes.clear()
            invalidate()
        }
    }

    /**
     * Undoing an ADD removes those shapes, and undoing a REMOVE appends them to the end of the
     * list, which can change their draw order.
     */
    fun undo() {
        if (!undoRedoStack.isUndoEnabled) return
        val (operation, elements) = undoRedoStack.undo()
        if (operation == Operation.ADD) shapes.removeAll(elements)
        else shapes.addAll(elements)
        invalidate()
    }

    /**
     * Redo repeats the original operation.
     */
    fun redo() {
        if (!undoRedoStack.isRedoEnabled) return
        val (operation, elements) = undoRedoStack.redo()
        if (operation == Operation.ADD) shapes.addAll(elements)
        else shapes.removeAll(elements)
        invalidate()
    }
}
