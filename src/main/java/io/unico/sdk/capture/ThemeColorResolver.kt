/*
 * Turns a theme object's optional color settings into a ThemeColors value. Each setting goes
 * through resolveColor, which accepts a color string, a color resource id or an already resolved
 * color int, and falls back to a bundled resource color; if building the whole set fails, a
 * default ThemeColors is returned instead.
 */
@file:JvmName("ThemeColorResolver")

package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.IAcessoBioTheme

/**
 * Positive ints are read as resource ids, while ints at or below zero are returned as colors:
 * opaque ARGB values such as 0xFF000000 are negative as Int and pass through, and 0, transparent
 * black, is kept too.
 */
private fun resolveColor(context: Context, color: Any?, default: Int): Int {
    return try {
        if(color != null) {
            if (color is String)
                Color.parseColor(color)
            else
                if ((color as Int)>0)
                    ContextCompat.getColor(context,color)
                else color
        } else
            ContextCompat.getColor(context,default)
    } catch (ex: Exception) {
        // Reached for an unparseable string, a value that is neither String nor Int (the cast
        // throws) or an unknown resource id; if the default resource is missing as well, this call
        // throws and the exception leaves the function.
        ContextCompat.getColor(context,default)
    }
}

fun buildThemeColors(
    themeSDK: IAcessoBioTheme,
    context: Context
) : ThemeColors {

    return try {
        // Fifteen colors come from the theme with their own defaults; the last one, for the cancel
        // button, is always read from resources and cannot be set by the theme.
        return ThemeColors(
            resolveColor(
                context,
                themeSDK.colorBackground,
                R.color.unico_color_background
            ),
            resolveColor(
                context,
                themeSDK.colorSilhouetteSuccess,
                R.color.unico_color_silhouette_success
            ),
            resolveColor(
                context,
                themeSDK.colorSilhouetteError,
                R.color.unico_color_silhouette_error
            ),
            resolveColor(
                context,
                themeSDK.colorSilhouetteNeutral,
                R.color.unico_color_silhouette_neutral
            ),
            resolveColor(
                context,
                themeSDK.colorBoxMessage,
                R.color.unico_color_box_message
            ),
            resolveColor(
                context,
                themeSDK.colorTextMessage,
                R.color.unico_color_text_message
            ),
            resolveColor(
                context,
                themeSDK.colorBackgroundPopupError,
                R.color.unico_color_background_popup_error
            ),
            resolveColor(
                context,
                themeSDK.colorTextPopupError,
                R.color.unico_color_text_popup_error
            ),
            resolveColor(
                context,
                themeSDK.colorBackgroundButtonPopupError,
                R.color.unico_color_background_button_popup_error
            ),
            resolveColor(
                context,
                themeSDK.colorTextButtonPopupError,
                R.color.unico_color_text_button_popup_error
            ),
            resolveColor(
                context,
                themeSDK.colorBackgroundTakePictureButton,
                R.color.unico_color_background_take_picture_button
            ),
            resolveColor(
                context,
                themeSDK.colorIconTakePictureButton,
                R.color.unico_color_icon_take_picture_button
            ),
            resolveColor(
                context,
                themeSDK.colorBackgroundBottomDocument,
                R.color.unico_color_background_bottom_document
            ),
            resolveColor(
                context,
                themeSDK.colorTextBottomDocument,
                R.color.unico_color_text_bottom_document
            ),
            resolveColor(
                context,
                themeSDK.colorProgressBar,
                R.color.unico_color_progress_bar_capture
            ),
            ContextCompat.getColor(context,R.color.unico_color_button_cancel)
        )
    }catch (ex:Exception ){
        // Any exception from a resolve, such as a missing default resource, replaces the whole set
        // with ThemeColors().
        return ThemeColors()
    }
}
