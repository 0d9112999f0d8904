package io.unico.sdk.capture

/** Gives the last [IntegrityReport] of the device checks, or null before any ran. */
fun interface IntegrityChecker {
    fun latestReport(): IntegrityReport?
}
