package io.unico.sdk.capture

/** A failure of the SDK that a session start turns into a failed [Outcome]. */
class SdkException(message: String? = null) : Exception(message)
