package io.unico.sdk.capture

/** Turns an input into the value that the caller receives. */
interface performReceiveContent {
    fun onUserClosedCameraManually(input: Any?): Any?
}
