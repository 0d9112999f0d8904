package io.unico.sdk.capture

/** The step that a capture session goes on to. */
sealed class SessionStep {
    /** The session stops with the error of this code. */
    class Error(val code: Int) : SessionStep()
}
