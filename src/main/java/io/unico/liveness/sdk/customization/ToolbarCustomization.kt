package io.unico.liveness.sdk.customization

import androidx.annotation.FontRes

/** The liveness screen's toolbar. */
data class ToolbarCustomization @JvmOverloads constructor(
    var closeButtonIcon: Int? = null,
    var closeButtonColor: Color = Color.ColorInt(android.graphics.Color.BLACK),
    var titleText: String? = null,
    @FontRes var titleFont: Int? = null,
    var titleSize: Int = 18,
    var titleAlpha: Int = 100,
    var isTitleCentered: Boolean = true,
    var titleColor: Color = Color.ColorInt(android.graphics.Color.BLACK),
    var backgroundColor: Color = Color.ColorInt(android.graphics.Color.WHITE),
    var backgroundAlpha: Int = 100,
)
