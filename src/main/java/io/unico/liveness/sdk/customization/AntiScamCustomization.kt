package io.unico.liveness.sdk.customization

/** The warning that the screen records the user. */
data class AntiScamCustomization @JvmOverloads constructor(
    var textMessage: String = "",
    var textColor: Color? = null,
    var textAlpha: Int = 100,
    var backgroundColor: Color? = null,
    var backgroundOpacity: Int = 100,
)
