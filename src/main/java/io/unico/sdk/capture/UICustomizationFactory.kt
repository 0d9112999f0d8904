/*
 * Builds the liveness capture UICustomization from a ThemeColors palette. Each section object is
 * created and filled inside apply, mixing palette colors with fixed alpha, size and position
 * values. The six sections are then passed positionally to the UICustomization constructor,
 * toolbar first and background last.
 */
package io.unico.sdk.capture

import io.unico.liveness.sdk.customization.BackgroundCustomization
import io.unico.liveness.sdk.customization.CenterHintCustomization
import io.unico.liveness.sdk.customization.Color
import io.unico.liveness.sdk.customization.FaceFrameCustomization
import io.unico.liveness.sdk.customization.HintAnimation
import io.unico.liveness.sdk.customization.ToolbarCustomization
import io.unico.liveness.sdk.customization.UICustomization
import io.unico.liveness.sdk.customization.VersionLabelCustomization

/**
 * Wraps a packed color int unchanged into the customization library's Color.ColorInt, so every
 * palette color below goes through this one conversion.
 */
private fun colorOf(colorInt: Int): Color.ColorInt {
    return Color.ColorInt(colorInt)
}

fun createUICustomization(
    press: ThemeColors,
): UICustomization {
    val toolbarCustomization =
        ToolbarCustomization().apply {
            closeButtonColor = colorOf(press.closeButtonColor())
            // Toolbar background alpha is zero and its title is empty; only the close button takes
            // a palette color.
            backgroundAlpha = 0
            titleText = ""
        }

    val centerHintCustomization =
        CenterHintCustomization().apply {
            textColor = colorOf(press.hintTextColor())
            verticalPosition = 50
            // The hint background color is resolved through the static dispatcher of ThemeColors.
            backgroundColor =
                colorOf(
                    ThemeColors.dispatch(
                        arrayOf<Any>(press),
                        -552715684,
                        552715684,
                        System.identityHashCode(press)
                    ) as Int
                )
            backgroundOpacity = 50
            textAlpha = 100
        }

    // HintAnimation is passed with its default settings.
    val hintAnimation = HintAnimation()

    val faceFrameCustomization =
        FaceFrameCustomization().apply {
            strokeFaceNotAlignedColor = colorOf(press.faceNotAlignedColor())
            strokeFaceAlignedColor = colorOf(press.faceAlignedColor())
        }

    val versionLabelCustomization =
        VersionLabelCustomization().apply {
            textSize = 12
            // The version label text uses the same palette background color as the background
            // section, but at text alpha 20.
            textColor = colorOf(press.backgroundColor())
            textAlpha = 20
        }

    val backgroundCustomization =
        BackgroundCustomization().apply {
            backgroundColor = colorOf(press.backgroundColor())
            backgroundAlpha = 100
        }

    return UICustomization(
        toolbarCustomization,
        centerHintCustomization,
        hintAnimation,
        faceFrameCustomization,
        versionLabelCustomization,
        backgroundCustomization
    )
}
