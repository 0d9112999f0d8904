package io.unico.sdk.capture

/** Holds the crashes that were recorded and not yet handed on. */
interface CrashStorage {
    fun pendingCrashes(): List<ErrorReport>
}
