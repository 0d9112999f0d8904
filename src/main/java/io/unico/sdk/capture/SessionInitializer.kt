package io.unico.sdk.capture

/** Starts a session: requests its token and validates its data. */
interface SessionInitializer {
    suspend fun initialize(parameters: SessionParameters): Outcome<Boolean>
}
