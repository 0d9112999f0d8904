package io.unico.liveness.sdk.customization

import android.graphics.Typeface

/** The liveness screen's toolbar. */
data class ToolbarCustomization @JvmOverloads constructor(
    var closeButtonIcon: Int? = null,
    var closeButtonColor: Color? = null,
    var titleText: String? = null,
    var titleFont: Typeface? = null,
    var titleSize: Int = 18,
    var titleAlpha: Int = 100,
    var isTitleCentered: Boolean = true,
    var titleColor: Color? = null,
    var backgroundColor: Color? = null,
    var backgroundAlpha: Int = 100,
)
