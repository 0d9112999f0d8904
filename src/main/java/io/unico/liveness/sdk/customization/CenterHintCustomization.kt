package io.unico.liveness.sdk.customization

/** The hint in the middle of the liveness screen. */
data class CenterHintCustomization @JvmOverloads constructor(
    var textColor: Color? = null,
    var textSize: Int = 22,
    var verticalPosition: Int = 38,
    var backgroundColor: Color? = null,
    var backgroundOpacity: Int = 56,
    var textAlpha: Int = 100,
)
