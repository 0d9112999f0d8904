package io.unico.sdk.capture

/** A transform that a capture screen passes on with a label; it is told the text that a request ends with. */
interface setTransform {
    fun onSystemClosedCameraTimeoutSession(text: String)
}
