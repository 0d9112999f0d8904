package io.unico.liveness.sdk.customization

/** A colour of the liveness screen's customization. */
sealed class Color {
    /** A colour given as an ARGB int. */
    data class ColorInt(@androidx.annotation.ColorInt val color: Int) : Color()
}
