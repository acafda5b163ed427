/*
 * An Oval whose isFilled override makes Shape choose a filling paint style.
 */
package com.talmevia.muallim.draw.tool.shape

import android.graphics.PointF
import com.talmevia.muallim.draw.DrawOptions

class FilledOval(start: PointF, drawOptions: DrawOptions) : Oval(start, drawOptions) {
    override val isFilled = true
}
