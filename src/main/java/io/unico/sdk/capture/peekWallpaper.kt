package io.unico.sdk.capture

/** Takes the named value that [getAttributeResolutionStack] builds for a capture screen's first form. */
interface peekWallpaper {
    fun onSystemChangedTypeCameraTimeoutFaceInference(value: getObbDir)
}
