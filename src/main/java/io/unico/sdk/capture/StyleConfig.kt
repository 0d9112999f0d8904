package io.unico.sdk.capture

/** A style: the colours of its background, title and description. */
class StyleConfig(private val colors: Colors?) {
    fun colors(): Colors? = colors

    class Colors(
        private val backgroundColors: List<ColorValue>?,
        private val titleColors: List<ColorValue>?,
        private val descriptionColors: List<ColorValue>?
    ) {
        fun backgroundColors(): List<ColorValue>? = backgroundColors
        fun titleColors(): List<ColorValue>? = titleColors
        fun descriptionColors(): List<ColorValue>? = descriptionColors
    }

    class ColorValue(private val value: String?) {
        fun value(): String? = value
    }
}
