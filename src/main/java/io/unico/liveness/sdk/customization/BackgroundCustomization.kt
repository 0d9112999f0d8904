package io.unico.liveness.sdk.customization

/** The background around the face frame. */
data class BackgroundCustomization @JvmOverloads constructor(
    var backgroundColor: Color? = null,
    var backgroundAlpha: Int = 100,
)
