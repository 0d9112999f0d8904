package io.unico.sdk.capture

/** A part of the device report ([getDrawable]), read as a map of its fields. */
interface getPackageResourcePath {
    fun onSystemClosedCameraTimeoutSession(): Map<String, Any?>
}
