package io.unico.liveness.sdk.customization

import androidx.annotation.DrawableRes

/** An image of the liveness screen, from a drawable resource or a bitmap. */
sealed class Image {
    data class Drawable(@DrawableRes val resource: Int) : Image()

    data class Bitmap(val bitmap: android.graphics.Bitmap) : Image()
}
