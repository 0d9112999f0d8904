package io.unico.sdk.capture

/** Reads the outcome of a liveness capture; [onUserInteraction] reads it from the screen's result. */
internal interface onWindowAttributesChanged {
    fun onUserClosedCameraManually(): onKeyShortcut
}
