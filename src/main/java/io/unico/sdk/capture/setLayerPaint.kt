/*
 * Answers AcessoBioListener by passing the value from moveDatabaseFrom's
 * onSystemChangedTypeCameraTimeoutFaceInference to the setBackgroundDrawable dependency's method
 * of that name and returning its Boolean.
 */
package io.unico.sdk.capture

public class setLayerPaint(
    private val onSystemChangedTypeCameraTimeoutFaceInference: setBackgroundDrawable,
    private val from: moveDatabaseFrom,
) : clearWallpaper {
    override fun AcessoBioListener(): Boolean =
        onSystemChangedTypeCameraTimeoutFaceInference
            .onSystemChangedTypeCameraTimeoutFaceInference(
                from.onSystemChangedTypeCameraTimeoutFaceInference(),
            )
}
