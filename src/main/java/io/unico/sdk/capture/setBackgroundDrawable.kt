package io.unico.sdk.capture

/** Checks the value that [setLayerPaint] reads from a [moveDatabaseFrom]. */
interface setBackgroundDrawable {
    fun onSystemChangedTypeCameraTimeoutFaceInference(value: Any?): Boolean
}
