package io.unico.sdk.capture

/** Tells the status of the camera. */
interface StatusSource {
    fun isReady(): Boolean

    fun currentStatus(): Boolean
}
