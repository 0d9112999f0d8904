package io.unico.liveness.sdk.customization

import androidx.annotation.FontRes
import androidx.annotation.StyleRes

/** The hint in the middle of the liveness screen. */
data class CenterHintCustomization @JvmOverloads constructor(
    var textColor: Color = Color.ColorInt(android.graphics.Color.WHITE),
    var textSize: Int = 22,
    var verticalPosition: Int = 38,
    var backgroundColor: Color = Color.ColorInt(android.graphics.Color.BLACK),
    var backgroundOpacity: Int = 56,
    var textAlpha: Int = 100,
    @StyleRes var textStyle: Int = android.R.style.TextAppearance_Medium,
    @FontRes var textFont: Int? = null,
    var backgroundCornerRadius: Int = 8,
)
