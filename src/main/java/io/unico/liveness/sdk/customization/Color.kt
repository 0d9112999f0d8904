package io.unico.liveness.sdk.customization

import android.content.Context

/** A colour of the liveness screen's customization. */
sealed class Color {
    /** A colour given as an ARGB int. */
    data class ColorInt(@androidx.annotation.ColorInt val color: Int) : Color()

    /** The colour as an ARGB int, its alpha scaled by [alpha] percent. */
    @androidx.annotation.ColorInt
    fun getColor(context: Context, alpha: Int = 100): Int = when (this) {
        is ColorInt -> androidx.core.graphics.ColorUtils.setAlphaComponent(
            color, android.graphics.Color.alpha(color) * alpha.coerceIn(0, 100) / 100
        )
    }
}
