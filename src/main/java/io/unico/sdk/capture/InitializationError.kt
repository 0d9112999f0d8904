package io.unico.sdk.capture

/** Why the liveness SDK could not be initialized. */
sealed class InitializationError {
    /** The SDK refused to start, e.g. on its licence check. */
    object SdkError : InitializationError()
}
