package io.unico.sdk.capture

/** Sends a crash report on. */
interface CrashDispatcher {
    fun dispatch(event: ErrorReport)
}
