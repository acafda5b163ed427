/*
 * Named stroke presets, each with a float width from 1 to 32.
 */
package com.talmevia.muallim.draw

enum class StrokeOptions(val width: Float) {
    XXS(1f),
    XS(2f),
    S(3f),
    M(4f),
    L(6f),
    XL(8f),
    XXL(16f),
    XXXL(32f);
}
