/*
 * Pairs a drawing tool with the drawable shown for it.
 */
package com.talmevia.muallim.draw.toolbar

import com.talmevia.muallim.draw.tool.ToolEnum

data class ToolbarItem(
    val toolEnum: ToolEnum,
    val iconRes: Int
)
