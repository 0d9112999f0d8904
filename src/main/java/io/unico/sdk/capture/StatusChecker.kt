package io.unico.sdk.capture

/** Checks a status; [ContentCaptureSession] runs it. */
interface StatusChecker {
    fun check(): Boolean
}
