package io.unico.sdk.capture

/** The theme that [CaptureInfo] carries: its code and the colours of its parts. */
class ThemeInfo(
    private val themeCode: Any?,
    private val backgroundColors: Any?,
    private val titleColors: Any?,
    private val descriptionColors: Any?
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "themeCode" to themeCode,
        "backgroundColors" to backgroundColors,
        "titleColors" to titleColors,
        "descriptionColors" to descriptionColors
    )
}
