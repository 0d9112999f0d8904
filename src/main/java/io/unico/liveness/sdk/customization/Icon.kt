package io.unico.liveness.sdk.customization

import androidx.annotation.RawRes

/** An icon of the liveness screen. */
sealed class Icon {
    /** A Lottie animation from a raw resource, shown on the [orientation] side of the face frame. */
    data class AnimatedIcon @JvmOverloads constructor(
        @RawRes val resource: Int,
        val orientation: Orientation = Orientation.TOP,
    ) : Icon()
}
