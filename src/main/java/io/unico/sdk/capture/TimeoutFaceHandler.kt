package io.unico.sdk.capture

/**
 * Implements TimeoutFaceContract around a TimeoutFaceSource, and the class declares no members of
 * its own.
 */
class TimeoutFaceHandler(
    private val faceInference: TimeoutFaceSource
) : TimeoutFaceContract
