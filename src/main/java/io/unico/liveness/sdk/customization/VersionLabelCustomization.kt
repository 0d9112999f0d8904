package io.unico.liveness.sdk.customization

/** The label with the SDK's version. */
data class VersionLabelCustomization @JvmOverloads constructor(
    var textSize: Int = 12,
    var textColor: Color? = null,
    var textAlpha: Int = 100,
)
