package io.unico.liveness.sdk.customization

import androidx.annotation.FontRes
import androidx.annotation.StyleRes

/** The warning that the screen records the user. */
data class AntiScamCustomization @JvmOverloads constructor(
    var textMessage: String = "",
    var textColor: Color = Color.ColorInt(android.graphics.Color.BLACK),
    var textAlpha: Int = 100,
    var backgroundColor: Color = Color.ColorInt(android.graphics.Color.WHITE),
    var backgroundOpacity: Int = 100,
    @StyleRes var textStyle: Int? = null,
    @FontRes var textFont: Int? = null,
    var textSize: Int? = null,
    var cornerRadius: Int = 8,
    var flashColor: Color = Color.ColorInt(android.graphics.Color.RED),
)
