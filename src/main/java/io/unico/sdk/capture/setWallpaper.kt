package io.unico.sdk.capture

/** A yes-or-no check that [getAttributeResolutionStack] asks before it reports a camera error. */
interface setWallpaper {
    fun onUserClosedCameraManually(): Boolean
}
