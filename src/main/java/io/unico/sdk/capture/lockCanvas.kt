package io.unico.sdk.capture

/** A request callback that the capture screen hands on; [getAttributeResolutionStack] reads its two values. */
interface lockCanvas {
    fun onSystemChangedTypeCameraTimeoutFaceInference(): Any?

    fun AcessoBioListener(): Any?
}
