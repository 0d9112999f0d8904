package io.unico.liveness.sdk.customization

import androidx.annotation.FontRes
import androidx.annotation.StyleRes

/** The label with the SDK's version. */
data class VersionLabelCustomization @JvmOverloads constructor(
    var textSize: Int = 12,
    var textColor: Color = Color.ColorInt(android.graphics.Color.DKGRAY),
    var textAlpha: Int = 100,
    @StyleRes var textStyle: Int = android.R.style.TextAppearance_Small,
    @FontRes var textFont: Int? = null,
)
