/*
 * Builds a horizontal row of square image buttons, one per toolbar item, and marks the selected
 * one by drawing it fully opaque while the rest are faded. A click reports the tool to the
 * listener, stores its index, then rebuilds every button so the alpha values match the new
 * selection.
 */
package com.talmevia.muallim.draw.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import com.talmevia.muallim.R
import com.talmevia.muallim.draw.tool.ToolEnum

/**
 * Shows one button per [ToolbarItem] in [items] and tracks the selected one.
 */
class ToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Index into items that starts at the first entry; selectedItem throws if items is replaced by
     * a shorter list without resetting it.
     */
    private var selectedIndex: Int = 0

    /**
     * Assigning a new list does not rebuild the buttons, so call drawAllViews afterwards.
     */
    var items = listOf(
        ToolbarItem(ToolEnum.FINGER, R.drawable.finger),
        ToolbarItem(ToolEnum.POINTER, R.drawable.pointer),
        ToolbarItem(ToolEnum.PEN, R.drawable.fountain_pen_tip),
        ToolbarItem(ToolEnum.RECTANGLE, R.drawable.square_outline),
        ToolbarItem(ToolEnum.FILLED_RECTANGLE, R.drawable.square),
        ToolbarItem(ToolEnum.CIRCLE, R.drawable.circle_outline),
        ToolbarItem(ToolEnum.FILLED_CIRCLE, R.drawable.circle),
        ToolbarItem(ToolEnum.ERASER, R.drawable.eraser),
    )

    init {
        drawAllViews()
    }

    var toolSelectedListener: ((ToolEnum) -> Unit)? = null

    fun drawAllViews() {
        val toolbarHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height)
        removeAllViews()
        items.forEach { item ->
            addView(ImageButton(context).apply {
                background = null
                alpha = alpha(item)
                tag = item
                layoutParams = LinearLayout.LayoutParams(toolbarHeight, toolbarHeight)
                setImageResource(item.iconRes)
                setOnClickListener {
                    toolSelectedListener?.invoke((it.tag as ToolbarItem).toolEnum)
                    // indexOf finds the first equal item, so with duplicate entries the first one
                    // becomes selected.
                    selectedIndex = items.indexOf(it.tag as ToolbarItem)
                    drawAllViews()
                }
            })
        }
    }

    fun selectedItem(): ToolbarItem = items[selectedIndex]

    private fun isSelected(item: ToolbarItem): Boolean = items.indexOf(item) == selectedIndex

    private fun alpha(item: ToolbarItem): Float {
        return if (isSelected(item)) 1.0f else 0.3f
    }
}
