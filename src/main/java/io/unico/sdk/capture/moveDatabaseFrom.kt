package io.unico.sdk.capture

/** Gives the value that [setLayerPaint] has checked. */
interface moveDatabaseFrom {
    fun onSystemChangedTypeCameraTimeoutFaceInference(): Any?
}
