/*
 * Builds a horizontal strip of square color swatches and turns a drag across it into color picks.
 * Each swatch is a plain View backed by one color resource and tagged with that resource ID. All
 * swatches sit in an inner horizontal LinearLayout with small start and end margins. A touch
 * listener on the outer layout hit-tests each down or move event against the swatches and passes
 * the tag of the first match to onColorSelected. Lifting or cancelling the touch fires
 * onColorConfirmed; either callback may be left null.
 */
package com.talmevia.muallim

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

class PaletteLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Used as both width and height of every swatch, so the swatches are square.
     */
    private val paletteHeight = resources.getDimensionPixelSize(R.dimen.palette_height)

    /**
     * List order is the left-to-right swatch order: 23 IDs give 23 swatches.
     */
    private val colorIds = listOf(
        R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5, R.color.color6,
        R.color.color7, R.color.color8, R.color.color9, R.color.color10, R.color.color11, R.color.color12,
        R.color.color13, R.color.color14, R.color.color15, R.color.color16, R.color.color17, R.color.color18,
        R.color.color19, R.color.color20, R.color.color21, R.color.color22, R.color.color23
    )

    private val colorsLayout = LinearLayout(context).also {
        it.orientation = HORIZONTAL
        it.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = it.resources.getDimensionPixelSize(R.dimen.small_spacing)
            marginEnd = it.resources.getDimensionPixelSize(R.dimen.small_spacing)
        }
    }

    var onColorConfirmed: (() -> Unit)? = null
    var onColorSelected: ((color: Int) -> Unit)? = null

    init {
        addView(colorsLayout)
        addColorViewsIntoColorsLayout()
        // Returning true for down keeps the later moves and the final up coming to this listener.
        setOnTouchListener { _, event ->
            return@setOnTouchListener when (event.action) {
                // Every move re-runs the hit test, so sliding across three swatches selects each
                // in turn; a point outside all swatches selects nothing.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    // Hit rects are relative to colorsLayout, so shift the touch x into its coordinates
                    colorsLayout.children.firstOrNull {
                        Rect().apply { it.getHitRect(this) }.contains(
                            event.x.toInt() - colorsLayout.x.toInt(),
                            event.y.toInt()
                        )
                    }?.let { it.tag as Int? }?.let { onColorSelected?.invoke(it) }
                    true
                }
                // Confirmation fires on release even if no swatch was hit during the gesture.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    onColorConfirmed?.let { it() }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Each swatch is added to colorsLayout as it is built, and the returned views follow colorIds
     * order.
     */
    private fun addColorViewsIntoColorsLayout(): List<View> {
        return colorIds.map {
            View(context).apply {
                layoutParams = LinearLayout.LayoutParams(paletteHeight, paletteHeight)
                setBackgroundResource(it)
                // The tag is the color resource ID, which the touch listener reads back and hands
                // to onColorSelected.
                tag = it
                colorsLayout.addView(this)
            }
        }
    }
}
